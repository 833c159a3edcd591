/*
 * Holds a Gson-mapped start and end time, each an optional string.
 */
package com.solrania.snapshot.task.model

import com.google.gson.annotations.SerializedName

data class DateInterval(
    @SerializedName("startTime") var startTime: String? = null,
    @SerializedName("endTime") var endTime: String? = null
)
