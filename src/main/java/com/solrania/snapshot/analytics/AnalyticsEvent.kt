/*
 * Holds the event names and the one event parameter key sent to Firebase Analytics.
 * FirebaseAnalyticsUtil.logTaskActionEvent takes one of the task event names as its action and
 * puts the task type under TASK_TYPE_PARAM. The string values are what reach Firebase, so changing
 * a value changes the reported event, while renaming a constant does not.
 */
package com.solrania.snapshot.analytics

object AnalyticsEvent {
    // Authentication Events
    const val LOGIN_SUBMIT = "Login"

    const val FORGOT_PASSWORD_SUBMIT = "Forgot_Password"
    const val GENERATE_OTP = "Generate_OTP"
    const val CHANGE_PASSWORD_SUBMIT = "Change_Password"
    const val REGENERATE_OTP = "Regenerate_OTP"
    const val LOGOUT = "Logout"
    const val PROFILE = "View_Profile"

    //Dashboard Event
    const val VIEW_ALL_APPS = "View_All_Apps"
    const val REFRESH_APPS = "Refresh_Apps"

    //Task/Form Events
    const val TASK_FILTER_SUBMIT = "Filter_Task"
    const val TASK_FILTER_VIEW = "View_Task_Filter"
    const val REFRESH_TASK = "Refresh_Task"
    const val RELOAD_TASK = "Reload_Task"
    /**
     * This is a separate name from COMPLETE_TASK_SUBMIT, so completing a task through a form is
     * counted apart from completing it directly.
     */
    const val COMPLETE_TASK_VIA_FORM = "Complete_Task_Via_Form"
    const val COMPLETE_TASK_SUBMIT = "Complete_Task"
    const val CANCEL_TASK_SUBMIT = "Cancel_Task"
    const val RESCHEDULE_TASK_SUBMIT = "Reschedule_Task"

    //Task/Form Parameters
    const val TASK_TYPE_PARAM = "Task_Type"
}
