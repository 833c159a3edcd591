package com.solrania.snapshot.task

import android.content.Context

import com.solrania.snapshot.R

/**
 * Helper to be used to get error messages pertaining to task
 */
object TaskErrorMessage {
    /**
     * A null code matches no constant and reaches the final else. Codes are compared with the enum
     * name, which equals each constant's value.
     */
    fun getMessage(context: Context, code: String?, serverMessage: String?): String {
        var msg = serverMessage
        // Set the message basis the code; the server message is kept only for UE0001
        if (code == TaskErrorCode.WP0037.name) { //Task end exceeds plan end date messages
            msg = context.getString(R.string.task_end_date_greater_than_plan_end_date)
        } else if (code == TaskErrorCode.WP0034.name) { //Only plan reviewer or resource can update the task
            msg = context.getString(R.string.only_plan_supervisors_or_task_resource_can_update_tasks)
        } else if (code == TaskErrorCode.WP0010.name) { //Plan has been terminated
            msg = context.getString(R.string.plan_has_been_terminated)
        } else if (code == TaskErrorCode.WP0026.name) { //Task start date is less than plan start date
            msg = context.getString(R.string.task_start_date_lesser_than_plan_start_date)
        } else if (code == TaskErrorCode.WP0030.name) { //Task can only be updated if it has not been started
            msg = context.getString(R.string.task_should_not_have_started)
        } else if (code == TaskErrorCode.WP0032.name) { //Task in a non pending state
            msg = context.getString(R.string.task_should_be_in_pending_state)
        } else if (code == TaskErrorCode.WP0031.name) { // Task have been re-assigned or removed
            msg = context.getString(R.string.task_reassigned_or_removed)
        } else if (code == TaskErrorCode.WP0018.name) { // No entities associated with task error
            msg = context.getString(R.string.no_entities_associated)
        } else if (code == TaskErrorCode.UE0001.name) { // default msg for UE0001 if server message is not set
            // For UE0001 a non-null server message is returned unchanged.
            if (msg == null) {
                msg = context.getString(R.string.task_reassigned_or_removed)
            }
        } else { // Default message for any other code
            // Any unrecognised code discards the server message and shows the
            // reassigned-or-removed text.
            msg = context.getString(R.string.task_reassigned_or_removed)
        }
        return msg
    }
}
