package com.solrania.snapshot.authentication.model.request

import com.google.gson.annotations.SerializedName

/**
 * Password Change Request when user forgot password
 */
data class ResetPasswordRequest(
    @SerializedName("uid")
    val userId: String,

    @SerializedName("npd")
    val newPassword: String,

    @SerializedName("otp")
    val otp: String,

    @SerializedName("is_enhanced")
    val isEnhanced: Boolean = true
)
