/*
 * Holds one row of a submission listing as Gson reads it from JSON, with the same keys as the
 * detail response plus formSchemaId; every property is named through @SerializedName and marked
 * @Expose for a Gson that serializes only exposed fields.
 */
package com.solrania.snapshot.form.model.response

import com.google.gson.JsonElement
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson may build this class without calling its constructor, so a JSON row lacking id, formId,
 * formSchemaId or formName can leave those non-null Strings null at runtime, and the defaults are
 * then skipped.
 */
data class FormSubmissionListItemResponse (
    @SerializedName(value = "id")
    @Expose
    var id: String,

    @SerializedName("formId")
    @Expose
    var formId: String,

    @SerializedName("formSchemaId")
    @Expose
    var formSchemaId: String,

    @SerializedName("formName")
    @Expose
    var formName: String,

    @SerializedName("createdBy")
    @Expose
    var createdBy: UserModel? = null,

    @SerializedName("createdOn")
    @Expose
    var createdOn: String = "",

    @SerializedName("submittedOn")
    @Expose
    var submittedOn: String = "",

    @SerializedName("updatedBy")
    @Expose
    var updatedBy: UserModel? = null,

    @SerializedName("updatedOn")
    @Expose
    var updatedOn: String = "",

    @SerializedName("entity")
    @Expose
    val entity: FormEntityResponse? = null,

    @SerializedName("formRecord")
    @Expose
    var formRecord: JsonElement? = null


)
