/*
 * Two login-form flags for a blank username or password, both false by default.
 */
package com.solrania.snapshot.authentication.model

class LoginVO(
    var isUsernameBlank: Boolean = false,
    var isPasswordBlank: Boolean = false
)
