/*
 * Gson request body with one flag, serialized as "exclude_asset", defaulting to true.
 */
package com.solrania.snapshot.authentication.model.request

import com.google.gson.annotations.SerializedName

data class LoginRequest(
        @SerializedName("exclude_asset") var excludeAsset: Boolean = true
       )
