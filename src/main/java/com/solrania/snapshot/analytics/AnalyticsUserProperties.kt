/*
 * Holds the user property keys that FirebaseAnalyticsUtil.setUserProperties writes. It also turns
 * a role code from the login response into the lowercase name sent under ROLE.
 */
package com.solrania.snapshot.analytics

object AnalyticsUserProperties {

    // User Specific properties
    const val USER_ID = "UserId"
    const val ROLE = "Role"
    const val COUNTRY = "Country"
    const val STATE = "State"
    const val DISTRICT = "District"

    /**
     * These private values are the only results the role mapping can return, apart from its
     * fallback.
     */
    private const val ROLE_ADMIN = "admin"
    private const val ROLE_OPERATOR = "operator"
    private const val ROLE_MANAGER = "manager"
    private const val ROLE_SUPERUSER = "superuser"

    // Maps the stored role code to its display name
    fun getDisplayNameForRole(userRole: String?): String {
        // Null and any code not matched exactly, including one that differs only in case, fall to
        // the else branch.
        return when (userRole) {
            "ROLE_do" -> ROLE_ADMIN
            "ROLE_ko" -> ROLE_OPERATOR
            "ROLE_sm" -> ROLE_MANAGER
            "ROLE_su" -> ROLE_SUPERUSER
            else -> ""
        }
    }
}
