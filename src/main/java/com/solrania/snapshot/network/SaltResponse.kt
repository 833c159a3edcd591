/*
 * Gson model that adds a nullable salt field to ApiResponse.
 */
package com.solrania.snapshot.network

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SaltResponse : ApiResponse() {

    @Expose
    @SerializedName("salt")
    var salt: String? = null
}
