/*
 * Builds a DbTask from a network TaskResponse, or returns null when the response has no usable
 * task id or status. Most fields are copied unchanged. The date fields are turned into millisecond
 * values with TimeUtils.getMillis.
 */
package com.solrania.snapshot.data.mapper

import com.solrania.snapshot.common.TimeUtils
import com.solrania.snapshot.data.DbTask
import com.solrania.snapshot.task.model.TaskResponse

object DbTaskMapper {

    fun from(taskResponse: TaskResponse): DbTask? {
        val taskId = taskResponse.taskId
        val status = taskResponse.status
        // Both values must be non-blank. For example, a status of "  " makes the method return
        // null and builds no DbTask, so callers must handle a null result.
        if (taskId.isNullOrBlank() || status.isNullOrBlank()) return null
        val dbTask = DbTask()
        dbTask.taskId = taskId
        dbTask.appId = taskResponse.appId
        dbTask.status = taskResponse.status
        dbTask.resourceId = taskResponse.resourceId
        dbTask.resourceName = taskResponse.resourceName
        dbTask.entityId = taskResponse.entityId
        dbTask.entityName = taskResponse.entityName
        dbTask.taskDate = taskResponse.taskDate
        dbTask.startTime = taskResponse.startTime
        dbTask.endTime = taskResponse.endTime
        // completionDate and statusUpdatedTime are optional. When either is null its assignment is
        // skipped, and the field keeps whatever value DbTask() gave it.
        val completionDate = taskResponse.completionDate
        if (completionDate != null)
            dbTask.completionDate = TimeUtils.getMillis(completionDate)
        val statusUpdatedTime = taskResponse.statusUpdatedTime
        if (statusUpdatedTime != null)
            dbTask.statusUpdatedTime = TimeUtils.getMillis(statusUpdatedTime)
        dbTask.taskCompletionMode = taskResponse.taskCompletionMode
        // createdOn and updatedOn are converted with no null check, unlike the two optional dates
        // above.
        dbTask.createdOn = TimeUtils.getMillis(taskResponse.createdOn)
        dbTask.createdBy = taskResponse.createdBy
        dbTask.updatedOn = TimeUtils.getMillis(taskResponse.updatedOn)
        dbTask.updatedBy = taskResponse.updatedBy
        dbTask.updatedByUserName = taskResponse.updatedByUserName
        dbTask.planId = taskResponse.planId
        dbTask.taskTypeId = taskResponse.taskTypeId
        dbTask.taskTypeName = taskResponse.taskTypeName
        dbTask.taskDefinitionId = taskResponse.taskDefinitionId
        dbTask.cronString = taskResponse.cronString
        return dbTask
    }
}
