/*
 * Holds one action attribute parsed by Gson. The JSON "key" field lands in actionType and "value"
 * lands in actionTypeKey, alongside audit fields and the owning actionId, and any field absent
 * from the JSON stays null.
 */
package com.solrania.snapshot.network

import com.google.gson.annotations.SerializedName

data class TaskActionAttribute(
    @SerializedName("id")
    var taskActionAttributeId: Long? = null,
    @SerializedName("key")
    var actionType: String? = null,
    @SerializedName("value")
    var actionTypeKey: String? = null,
    @SerializedName("createdOn")
    var createdOn: String? = null,
    @SerializedName("createdBy")
    var createdBy: String? = null,
    @SerializedName("updatedOn")
    var updatedOn: String? = null,
    @SerializedName("updatedBy")
    var updatedBy: String? = null,
    @SerializedName("actionId")
    var actionId: Int? = null,
)
