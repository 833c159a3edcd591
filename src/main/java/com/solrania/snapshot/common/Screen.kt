/*
 * Maps string identifiers to screen constants, with InvalidScreen returned for any unknown
 * identifier.
 */
package com.solrania.snapshot.common

enum class Screen(val value: String) {
    Login("login"),
    ForgotPassword("forgot_password"),
    ChangePassword("change_password"),
    InvalidScreen("invalid_screen"),
    UserProfile("user_profile"),
    TaskDetail("task_detail"),
    TaskListing("task_listing"),
    Dashboard("dashboard"),
    Form("form")
;

    companion object {
        /**
         * The lookup is built once from all constants and is case-sensitive: "dashboard" gives
         * Dashboard, while "Dashboard" gives InvalidScreen.
         */
        private val map = values().associateBy(Screen::value)
        fun fromValue(type: String) = map[type] ?: InvalidScreen
    }
}
