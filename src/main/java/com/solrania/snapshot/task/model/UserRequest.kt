/*
 * Gson maps this request body, with size defaulting to 25 and isEnabled to true.
 */
package com.solrania.snapshot.task.model

import com.google.gson.annotations.SerializedName

data class UserRequest(
    @SerializedName("nName") val name: String,
    @SerializedName("size") val size: Int = 25,
    @SerializedName("isEnabled") val isEnabled: Boolean = true
)
