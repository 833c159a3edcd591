/*
 * Wraps one page of task type configurations, and totalCount reads the JSON field
 * totalTaskTypesCount.
 */
package com.solrania.snapshot.network

import com.google.gson.annotations.SerializedName

/**
 * Fields omitted from the JSON keep their defaults of zero or an empty list.
 */
data class TaskConfigResponse(
    @SerializedName("pageNumber")
    var pageNumber: Int = 0,
    @SerializedName("totalTaskTypesCount")
    var totalCount: Int = 0,
    @SerializedName("taskTypes")
    val taskTypeConfigs: List<TaskTypeConfigResponse> = emptyList(),
)
