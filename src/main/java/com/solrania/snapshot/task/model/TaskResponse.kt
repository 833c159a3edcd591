/*
 * Holds one task record as Gson reads it from JSON, with each property filled from the key named
 * in its SerializedName annotation. Every property is nullable and defaults to null, so a key
 * missing from the payload leaves that property null instead of failing. Dates, times and status
 * stay raw strings here, with no parsing or validation.
 */
package com.solrania.snapshot.task.model

import com.google.gson.annotations.SerializedName

/**
 * Only the JSON key id is renamed, to taskId; every other property shares its key's name. planId,
 * taskTypeId and taskDefinitionId are Long, and all the rest are String.
 */
data class TaskResponse(
    @SerializedName("id")
    var taskId: String? = null,
    @SerializedName("appId")
    var appId: String? = null,
    @SerializedName("entityId")
    var entityId: String? = null,
    @SerializedName("entityName")
    var entityName: String? = null,
    @SerializedName("resourceId")
    var resourceId: String? = null,
    @SerializedName("resourceName")
    var resourceName: String? = null,
    @SerializedName("taskDate")
    var taskDate: String? = null,
    @SerializedName("startTime")
    var startTime: String? = null,
    @SerializedName("endTime")
    var endTime: String? = null,
    @SerializedName("status")
    var status: String? = null,
    @SerializedName("statusUpdatedTime")
    var statusUpdatedTime: String? = null,
    @SerializedName("completionDate")
    var completionDate: String? = null,
    @SerializedName("taskCompletionMode")
    var taskCompletionMode: String? = null,
    @SerializedName("createdOn")
    var createdOn: String? = null,
    @SerializedName("createdBy")
    var createdBy: String? = null,
    @SerializedName("updatedOn")
    var updatedOn: String? = null,
    @SerializedName("updatedBy")
    var updatedBy: String? = null,
    @SerializedName("updatedByUserName")
    var updatedByUserName: String? = null,
    @SerializedName("planId")
    var planId: Long? = null,
    @SerializedName("taskTypeId")
    var taskTypeId: Long? = null,
    @SerializedName("taskTypeName")
    var taskTypeName: String? = null,
    @SerializedName("taskDefinitionId")
    var taskDefinitionId: Long? = null,
    @SerializedName("cronString")
    var cronString: String? = null
)
