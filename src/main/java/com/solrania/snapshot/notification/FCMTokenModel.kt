/*
 * Gson request body that pairs an app name, a user id and a Firebase token under snake_case JSON
 * keys.
 */
package com.solrania.snapshot.notification

import com.google.gson.annotations.SerializedName

data class FCMTokenModel(
        @SerializedName("app_name")
        var appName: String? = null,
        @SerializedName("user_id")
        var userId: String? = null,
        @SerializedName("firebase_token")
        var firebaseToken: String? = null
)
