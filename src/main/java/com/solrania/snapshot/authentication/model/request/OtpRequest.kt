package com.solrania.snapshot.authentication.model.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * OTP Request when user forgot/resets password
 */
data class OtpRequest(
   @Expose @SerializedName("user") var user: String

)
