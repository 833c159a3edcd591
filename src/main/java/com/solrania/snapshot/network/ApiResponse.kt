package com.solrania.snapshot.network

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * The fields every server reply may carry; error bodies are {code, message, details}, details
 * holding the JSON of field validation messages.
 */
open class ApiResponse {
    @SerializedName("code")
    var code: String = ""

    @SerializedName("message")
    var message: String = ""

    @SerializedName("details")
    var details: JsonElement? = null
}
