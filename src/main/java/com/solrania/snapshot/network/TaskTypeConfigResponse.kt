/*
 * Gson maps the JSON keys named in the annotations onto renamed Kotlin properties, so "id" fills
 * taskTypeId, "type" fills taskTypeName and "actionAttrs" fills actionAttributes.
 */
package com.solrania.snapshot.network

import com.google.gson.annotations.SerializedName

/**
 * Every scalar field defaults to null, but reminderConfig and actionAttributes have no default, so
 * Kotlin code constructing this directly must pass both, even if only as null.
 */
data class TaskTypeConfigResponse(
    @SerializedName("id")
    var taskTypeId: Long? = null,
    @SerializedName("appId")
    var appId: String? = null,
    @SerializedName("type")
    var taskTypeName: String? = null,
    @SerializedName("status")
    var taskConfigStatus: String? = null,
    @SerializedName("sourceDomainId")
    var sourceDomainId: Long? = null,
    @SerializedName("createdOn")
    var createdOn: String? = null,
    @SerializedName("createdBy")
    var createdBy: String? = null,
    @SerializedName("updatedOn")
    var updatedOn: String? = null,
    @SerializedName("updatedBy")
    var updatedBy: String? = null,
    @SerializedName("reminderConfig")
    var reminderConfig: TaskReminderConfig?,
    @SerializedName("actionAttrs")
    var actionAttributes: List<TaskActionAttribute>?
)
