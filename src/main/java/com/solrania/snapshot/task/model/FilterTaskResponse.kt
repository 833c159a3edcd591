/*
 * Gson-mapped page of task results with its page number, page size and total count; numeric fields
 * default to zero.
 */
package com.solrania.snapshot.task.model

import com.google.gson.annotations.SerializedName

data class FilterTaskResponse (
    @SerializedName("tasks") var filterTaskResults: List<TaskResponse>? = null,
    @SerializedName("pageNumber") var pageNumber: Int = 0,
    @SerializedName("pageSize") var pageSize: Int = 0,
    @SerializedName("totalTasksCount") var totalTaskCount: Int = 0
)
