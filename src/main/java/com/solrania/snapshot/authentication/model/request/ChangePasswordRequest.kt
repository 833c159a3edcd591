package com.solrania.snapshot.authentication.model.request

import com.google.gson.annotations.SerializedName

/**
 * Password Change Request when user resets password
 */
data class ChangePasswordRequest(
    @SerializedName("user_id")
    val userId: String,

    @SerializedName("old_password")
    val oldPassword: String,

    @SerializedName("new_password")
    val newPassword: String,

    @SerializedName("is_enhanced")
    val isEnhanced: Boolean = true
)
