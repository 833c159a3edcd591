/*
 * Holds the data for task notification events: deletion, recurrence change, reassignment,
 * rescheduling and reminders. Each model also carries the app's id and name and an Android
 * Context, and gets value equality and copy from its constructor properties.
 */
package com.solrania.snapshot.notification.model

import android.content.Context

sealed class Notification {
    /**
     * Carries a single nullable task id alongside a non-null list of ids.
     */
    data class TaskDeletedModel(
        val taskId: String?,
        val taskIds: List<String>,
        val appId: String,
        val appName: String,
        val context: Context,
    )

    data class TaskRecurrenceModel(
        val taskDefinitionId: String?,
        val editedTaskStartTime: String?,
        val taskType: String?,
        val updatedOn: String?,
        val updatedBy: String?,
        val isSupervisor: Boolean,
        val appId: String,
        val appName: String,
        val context: Context
    )

    /**
     * Pairs the previous and current resource names.
     */
    data class TaskReassignedModel(
        val taskId: String?,
        val oldResourceName: String?,
        val resourceName: String?,
        val isSupervisor: Boolean,
        val appId: String,
        val appName: String,
        val context: Context,
    )

    data class TaskRescheduledModel(
        val taskId: String?,
        val oldTaskStartTime: String?,
        val newTaskStartTime: String?,
        val isSupervisor: Boolean,
        val appId: String,
        val appName: String,
        val context: Context,
    )

    /**
     * Stores the scheduled time as a Long, while the other models keep times as nullable Strings.
     */
    data class TaskReminderModel(
        val taskId: String?,
        val subtype: String,
        val reminderScheduledTime: Long,
        val appId: String,
        val appName: String,
        val context: Context,
    )
}
