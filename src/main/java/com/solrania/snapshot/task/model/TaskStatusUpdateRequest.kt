package com.solrania.snapshot.task.model

import com.google.gson.annotations.SerializedName

/**
 * Bulk update task status Request model
 * Request:
 * {
 *  "taskIds": ["taskId1","taskId2"],
 *  "status": "completed"
 * }
 */
data class TaskStatusUpdateRequest(
    @SerializedName("taskIds") var taskIds: List<String>,
    @SerializedName("status") var status: String)
