/*
 * Turns task status strings into a three-value enum and derives colour resource ids and a display
 * message from that status. getTaskStatusMessage reads a TaskView, writes colour ids back into it
 * as a side effect, and returns either a formatted update time or a due or overdue phrase.
 */
package com.solrania.snapshot.task.model

import android.content.Context
import com.solrania.snapshot.R
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.common.TimeUtils

enum class TaskStatus {
    COMPLETED, PENDING, CANCELLED;

    companion object {
        /**
         * Read once, when the companion object is first initialized, not on every call.
         */
        private val sharedPref = MyApplication.get().sharedPref
        /**
         * Matching is exact and case-sensitive, so null, unknown values and other casing such as
         * "pending" all yield CANCELLED.
         */
        fun getStatus(status: String?): TaskStatus {
            status?.let {
                when (it) {
                    "PENDING" -> return PENDING
                    "COMPLETED" -> return COMPLETED
                    "CANCELLED" -> return CANCELLED
                }
            }
            return CANCELLED
        }

        fun getTaskColor(status: TaskStatus): Int {
            return when (status) {
                COMPLETED -> R.color.th_green
                PENDING -> R.color.task_pending_color
                CANCELLED -> R.color.maroon
                else -> R.color.th_red
            }
        }

        fun getTaskStatusMessage(taskView: TaskView, context: Context): String {
            // Completed and cancelled tasks show when their status last changed, in the stored
            // dateTimeFormat, and leave taskColor unchanged.
            if (taskView.status == COMPLETED) {
                taskView.taskStatusMessageColor = R.color.hint_color
                return TimeUtils.getFormattedDate(
                    taskView.statusUpdateTime,
                    sharedPref.getString("dateTimeFormat")
                )
            } else if (taskView.status == CANCELLED) {
                taskView.taskStatusMessageColor = R.color.hint_color
                return TimeUtils.getFormattedDate(
                    taskView.statusUpdateTime,
                    sharedPref.getString("dateTimeFormat")
                )
            }
            // Only pending tasks get here, and a null taskDateInMillis throws
            // NullPointerException.
            val date = taskView.taskDateInMillis!!
            // Positive: days past the task date; negative: days until it
            val difference = TimeUtils.getDaysDifference(date)
            // For example, a difference of 3 selects the overdue plural for quantity 3, with 3 as
            // its argument; only overdue tasks also change taskColor.
            if (difference > 0) {
                taskView.taskStatusMessageColor = R.color.th_red
                taskView.taskColor = R.color.th_red
                return context.resources.getQuantityString(
                    R.plurals.overdue_in_days,
                    difference,
                    difference
                )
            } else if (difference >= 0) {
                // Here the difference is exactly 0.
                taskView.taskStatusMessageColor = R.color.hint_color
                return context.getString(R.string.due_today)
            } else {
                taskView.taskStatusMessageColor = R.color.hint_color
                // A difference of -1 has its own string, while -4 is negated to quantity 4 for the
                // due-in-days plural.
                return if (difference == -1)
                    context.getString(R.string.due_tomorrow)
                else
                    context.resources.getQuantityString(
                        R.plurals.due_in_days,
                        -difference,
                        -difference
                    )
            }
        }
    }
}
