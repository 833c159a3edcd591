package com.solrania.snapshot.authentication.model

/**
 * Each error field starts at -1 until a check sets it.
 */
data class ChangePasswordVO(
    var oldPasswordError: Int = -1,
    var newPasswordError: Int = -1,
    var confirmationPasswordError: Int = -1
) {
    // Kept out of the constructor so it is not part of equals, hashCode, toString or copy
    var policyMatchError: Pair<Int, List<String>>? = null
}
