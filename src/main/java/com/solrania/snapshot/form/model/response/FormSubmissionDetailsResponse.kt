/*
 * Holds one form submission as Gson reads it from JSON: each property is bound to the JSON key
 * named in its @SerializedName and carries @Expose, so a Gson set to exclude unexposed fields
 * still maps every one of them.
 */
package com.solrania.snapshot.form.model.response

import com.google.gson.JsonElement
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The body of the form sits in formRecord as a raw JsonElement, so its shape is not fixed here;
 * the empty-string and null defaults apply only when Kotlin code calls this constructor.
 */
data class FormSubmissionDetailsResponse (
    @SerializedName(value = "id")
    @Expose
    var id: String,

    @SerializedName("formId")
    @Expose
    var formId: String,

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
