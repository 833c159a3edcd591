package com.solrania.snapshot.authentication.model

/**
 * isValid starts false, so a new instance is not valid until set.
 */
data class ForgotPasswordVO(
    var UserNameError: String? = null,
    var OTPError: String? = null,
    var NewPasswordError: String? = null,
    var ConfirmationPasswordError: String? = null,
    var isValid: Boolean = false
)
