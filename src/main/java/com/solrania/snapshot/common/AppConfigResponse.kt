/*
 * Holds app configuration fields parsed by Gson, mapping JSON keys such as id and name onto
 * nullable properties.
 */
package com.solrania.snapshot.common

import com.google.gson.annotations.SerializedName

data class AppConfigResponse(
    @SerializedName("id") var appId: String? = null,
    @SerializedName("name") var appName: String? = null,
    @SerializedName("tenantId") var tenantId: String? = null,
    @SerializedName("imgUrl") var imgUrl: String? = null,
    @SerializedName("description") var description: String? = null
)
