/*
 * Gson maps an app-version reply onto this ApiResponse subclass; the nested Version object comes
 * from the "versions" key.
 */
package com.solrania.snapshot.authentication.model

import com.google.gson.annotations.SerializedName
import com.solrania.snapshot.network.ApiResponse

data class AppVersionResponse(
    @SerializedName("versions")
    var version: Version?) : ApiResponse() {

    /**
     * expiredTime is read from the JSON key mandatory_from, and either field may be null.
     */
    data class Version(
        @SerializedName("latest_version")
        var latestVersion: String?,
        @SerializedName("mandatory_from")
        var expiredTime: String?
    )
}
