/*
 * Holds the body of a task edit request, with each property bound by Gson to the JSON key in its
 * annotation; all values are optional except the schedule type and the edit-scope flag, which
 * default to "UNIT" and true.
 */
package com.solrania.snapshot.task.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor; taskTypeName
 * maps to the JSON key "name", so renaming it leaves the JSON unchanged.
 */
data class TaskEditRequest(

    @SerializedName("appId") var appId: String? = null,

    @SerializedName("taskId") var taskId: String? = null,

    @SerializedName("resourceId") var resourceId: String? = null,

    @SerializedName("entityId") var entityId: String? = null,

    @SerializedName("scheduleStartDate") var scheduleStartDate: String? = null,

    @SerializedName("scheduleEndDate") var scheduleEndDate: String? = null,

    @SerializedName("startTime") var startTime: String? = null,

    @SerializedName("endTime") var endTime: String? = null,

    @SerializedName("planId") var planId: Long? = null,

    @SerializedName("taskTypeId") var taskTypeId: Long? = null,

    @SerializedName("name") var taskTypeName: String? = null,

    @SerializedName("taskDefinitionId") var taskDefinitionId: Long? = null,

    @SerializedName("scheduleType") var scheduleType: String = "UNIT",

    @SerializedName("editOnlyCurrentTask") var editOnlyCurrentTask: Boolean = true
)
