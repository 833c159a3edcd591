package com.solrania.snapshot.task.model

import android.content.Context

import com.solrania.snapshot.common.TimeUtils
import com.solrania.snapshot.data.DbTask

/**
 * Maps a stored task to a view. statusUpdatedTime is copied unchanged because it is already in the
 * form that TimeUtils.getMillis produces for the response mapper.
 */
fun DbTask.toTaskView(context: Context): TaskView {
    val taskView = TaskView(taskId)
    taskView.name = taskTypeName
    taskView.entityId = entityId
    taskView.entityName = entityName
    taskView.taskDateInMillis = TimeUtils.getMillis(taskDate)
    // Turns an ISO-8601 UTC timestamp such as yyyy-MM-ddTHH:mm:ssZ into a label like "EEE, dd MMM
    // yyyy".
    taskView.taskDate = TimeUtils.getFormattedDate(
        taskDate, "yyyy-MM-dd'T'HH:mm:ss'Z'", "EEE, dd MMM yyyy"
    )
    taskView.startTime = startTime
    taskView.endTime = endTime
    taskView.statusUpdateTime = statusUpdatedTime
    taskView.resourceName = resourceName
    taskView.resourceId = resourceId
    taskView.planId = planId
    taskView.taskTypeId = taskTypeId
    taskView.taskTypeName = taskTypeName
    taskView.taskDefinitionId = taskDefinitionId
    taskView.cronString = cronString
    taskView.isSubmitted = isSubmitted
    taskView.updatedBy = updatedBy
    taskView.updatedByUserName = updatedByUserName
    taskView.error = error
    taskView.isFormSubmitted = isFormSubmitted
    // Status must be set first. The color and the message are both derived from taskView.status.
    taskView.status = TaskStatus.getStatus(status)
    taskView.taskColor = TaskStatus.getTaskColor(taskView.status)
    taskView.taskStatusMessage = TaskStatus.getTaskStatusMessage(taskView, context)
    return taskView
}

/**
 * Returns null when the response has no taskId, so callers must drop those entries. isSubmitted,
 * error and isFormSubmitted keep their TaskView defaults.
 */
fun TaskResponse.toTaskView(context: Context): TaskView? {
    if (taskId == null) {
        return null
    } else {
        val taskView = TaskView(taskId!!)
        taskView.name = taskTypeName
        taskView.entityName = entityName
        taskView.entityId = entityId
        taskView.taskDateInMillis = TimeUtils.getMillis(taskDate)
        taskView.taskDate = TimeUtils.getFormattedDate(
            taskDate, "yyyy-MM-dd'T'HH:mm:ss'Z'", "EEE, dd MMM yyyy"
        )
        taskView.startTime = startTime
        taskView.endTime = endTime
        // When the value is absent, statusUpdateTime keeps its default.
        if (statusUpdatedTime != null) {
            taskView.statusUpdateTime = TimeUtils.getMillis(statusUpdatedTime!!)
        }
        taskView.resourceName = resourceName
        taskView.resourceId = resourceId
        taskView.planId = planId
        taskView.taskTypeId = taskTypeId
        taskView.taskTypeName = taskTypeName
        taskView.taskDefinitionId = taskDefinitionId
        taskView.cronString = cronString
        taskView.updatedBy = updatedBy
        taskView.updatedByUserName = updatedByUserName
        taskView.status = TaskStatus.getStatus(status)
        taskView.taskColor = TaskStatus.getTaskColor(taskView.status)
        taskView.taskStatusMessage = TaskStatus.getTaskStatusMessage(taskView, context)
        return taskView
    }
}

const val PENDING = "PENDING"
const val COMPLETED = "COMPLETED"
const val CANCELLED = "CANCELLED"
