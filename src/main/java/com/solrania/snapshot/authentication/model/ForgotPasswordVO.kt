/*
 * Holds a nullable error string for each forgot-password field, plus an isValid flag that starts
 * false.
 */
package com.solrania.snapshot.authentication.model

data class ForgotPasswordVO(
    var userNameError: String? = null,
    var OTPError: String? = null,
    var newPasswordError: String? = null,
    var confirmationPasswordError: String? = null,
    var isValid: Boolean = false
)
