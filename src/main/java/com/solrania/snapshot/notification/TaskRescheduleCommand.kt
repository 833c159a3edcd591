/*
 * Handles a task-rescheduled notification by downloading the task and overriding
 * NotificationCommand's message, subtitle and event hooks.
 */
package com.solrania.snapshot.notification

import com.solrania.snapshot.R
import com.solrania.snapshot.common.TimeUtils
import com.solrania.snapshot.notification.model.Notification
import com.solrania.snapshot.task.model.TaskView
import com.solrania.snapshot.worker.RxBus
import com.solrania.snapshot.worker.RxEvent

import timber.log.Timber

class TaskRescheduleCommand(
        private val taskRescheduledModel: Notification.TaskRescheduledModel): NotificationCommand(taskRescheduledModel.context, taskRescheduledModel.appId, taskRescheduledModel.appName) {
    override fun execute() {
        try {
            val taskId = taskRescheduledModel.taskId
            taskId?.let {
                // The second argument is the negation of isSupervisor; a null taskId skips the
                // download entirely.
                downloadTask(it, !taskRescheduledModel.isSupervisor)
            }
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    override fun getMessage(taskView: TaskView): String {
        // Formats both the old and new start times with the stored dateTimeFormat preference and
        // fills the string resource with the name, the old time and the new time, in that order.
        return context.getString(R.string.task_has_been_rescheduled_from,
                taskView.name,
                TimeUtils.getFormattedDate(taskRescheduledModel.oldTaskStartTime, destinationFormat = sharedPref.getString("dateTimeFormat")),
                TimeUtils.getFormattedDate(taskRescheduledModel.newTaskStartTime, destinationFormat = sharedPref.getString("dateTimeFormat"))
        )
    }

    override fun getSubtitle(): String {
        return context.getString(R.string.tasks_with_appname, taskRescheduledModel.appName)
    }

    override fun generateEvent() {
        // Publishes a reload event tagged with the TASK_RESCHEDULE name, so RxBus subscribers can
        // refresh their task data.
        RxBus.publish(RxEvent.EventTaskReload(RxEvent.TaskEvent.TASK_RESCHEDULE.name))
    }
}
