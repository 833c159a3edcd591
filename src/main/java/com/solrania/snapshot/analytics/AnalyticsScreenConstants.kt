/*
 * Holds screen name strings, which contain spaces, of the kind
 * FirebaseAnalyticsUtil.setScreenEvent passes on as the current screen name. The values, not the
 * constant names, are what appear in reports. LOGIN_FRAGMENT has the same text as
 * AnalyticsEvent.LOGIN_SUBMIT, but one names a screen and the other an event.
 */
package com.solrania.snapshot.analytics

object AnalyticsScreenConstants {
    // Authentication Screens
    const val LOGIN_FRAGMENT = "Login"

    const val PRIVACY_POLICY = "Privacy Policy"
    const val DASHBOARD_FRAGMENT = "Dashboard"
    const val FORGOT_PASSWORD_FRAGMENT = "Forgot Password"
    const val CHANGE_PASSWORD_FRAGMENT = "Change Password"
    //Dashboard Screens
    const val APPS_FRAGMENT = "App Selection"
    /**
     * This screen sits under the dashboard group, apart from TASK_FRAGMENT in the task group.
     */
    const val TASK_TAB_FRAGMENT = "Admin Task Listing"

    //Task Screens
    const val TASK_FRAGMENT = "Task Listing"
    const val TASK_DETAIL_FRAGMENT = "Task Detail"
    const val REPORT_FRAGMENT = "Report"
    const val RESCHEDULE_DETAIL_FRAGMENT = "Reschedule Detail"
    //Form Screens
    const val FORM_LIST_FRAGMENT = "Form Listing"
    const val FORM_FRAGMENT = "Form Detail"
    const val FORM_SUBMISSION_FRAGMENT = "Form Submission"
    const val FORM_DATA_PROOF_FRAGMENT = "Data Proof"
}
