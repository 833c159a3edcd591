package com.solrania.snapshot.task.model

import com.google.gson.annotations.SerializedName

/**
 * Request for filtering the tasks based on the plan, date, status
 */
data class FilterTaskRequest(
    @SerializedName("appId") var appId: String,
    @SerializedName("planId") var planId: Long? = null,
    @SerializedName("resourceId") var resourceId: String? = null,
    @SerializedName("entityId") var entityId: String? = null,
    @SerializedName("taskStatus") var status: String? = null,
    @SerializedName("taskDateInterval") var dateInterval: DateInterval? = null
)
