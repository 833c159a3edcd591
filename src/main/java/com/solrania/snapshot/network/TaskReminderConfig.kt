/*
 * Holds a task type's reminder settings as parsed by Gson: hours before start, hours after end, a
 * post-end recurrence value, the channels to notify, and audit fields.
 */
package com.solrania.snapshot.network

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so callers must check each one before use, and taskTypeId arrives
 * as a string rather than a number.
 */
data class TaskReminderConfig(
    @SerializedName("id")
    var taskReminderId: Long? = null,
    @SerializedName("preStartReminderHours")
    var preStartReminderHours: Int? = null,
    @SerializedName("postEndReminderHours")
    var postEndReminderHours: Int? = null,
    @SerializedName("postEndReminderRecur")
    var postEndReminderRecur: Int? = null,
    @SerializedName("createdOn")
    var createdOn: String? = null,
    @SerializedName("createdBy")
    var createdBy: String? = null,
    @SerializedName("updatedOn")
    var updatedOn: String? = null,
    @SerializedName("updatedBy")
    var updatedBy: String? = null,
    @SerializedName("taskTypeId")
    var taskTypeId: String? = null,
    @SerializedName("notificationChannel")
    var notificationChannel: List<String>? = null,
)
