/*
 * Handles a task reassignment by downloading the reassigned task. Through the base class flow it
 * then builds a notification and publishes a TASK_REASSIGNED reload event. The message depends on
 * the role: a supervisor sees the task moved from the old resource to the new one, and the
 * assignee sees that the task starting at a given time is now theirs.
 */
package com.solrania.snapshot.notification

import com.solrania.snapshot.R
import com.solrania.snapshot.common.TimeUtils
import com.solrania.snapshot.notification.model.Notification
import com.solrania.snapshot.task.model.TaskView
import com.solrania.snapshot.worker.RxBus
import com.solrania.snapshot.worker.RxEvent
import timber.log.Timber

class TaskReassignedCommand(private val taskReassignedModel: Notification.TaskReassignedModel) :
        NotificationCommand(taskReassignedModel.context, taskReassignedModel.appId, taskReassignedModel.appName) {
    override fun execute() {
        try {
            // A null task id skips everything. Supervisors fetch with isMyTasks false, and
            // everyone else fetches with true.
            taskReassignedModel.taskId?.let { taskId ->
                downloadTask(taskId, !taskReassignedModel.isSupervisor)
            }

        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    /**
     * Both message variants format the task start time with the dateTimeFormat preference.
     */
    override fun getMessage(taskView: TaskView): String {
        var messageToDisplay = ""
        if (taskReassignedModel.isSupervisor) {
            messageToDisplay = context.getString(R.string.task_reassigned_from_old_to_new_resource,
                    taskView.name,
                    TimeUtils.getFormattedDate(taskView.startTime, destinationFormat = sharedPref.getString("dateTimeFormat")),
                    taskReassignedModel.oldResourceName,
                    taskReassignedModel.resourceName)
        } else {
            messageToDisplay = context.getString(R.string.task_starting_at_has_been_assigned_to_you,
                    taskView.name,
                    TimeUtils.getFormattedDate(taskView.startTime, destinationFormat = sharedPref.getString("dateTimeFormat")))
        }
        return messageToDisplay
    }

    /**
     * The model's app name is the same value the constructor passed to the base appName, so the
     * subtitle matches the base version.
     */
    override fun getSubtitle(): String {
        val notificationContent = context.getString(R.string.tasks_with_appname, taskReassignedModel.appName)
        return notificationContent
    }

    /**
     * downloadTask calls this only after a non-null task was fetched and the notification step
     * ran.
     */
    override fun generateEvent() {
        RxBus.publish(RxEvent.EventTaskReload(RxEvent.TaskEvent.TASK_REASSIGNED.name))
    }
}
