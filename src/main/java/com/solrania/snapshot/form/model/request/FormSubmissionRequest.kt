/*
 * Models a form submission, serialized by Gson, that holds form and schema ids, an optional
 * entity, a submission time as a Long and the form record data. The Parcel constructor must mirror
 * writeToParcel exactly. Each field is written and read in the same order, and presence flags
 * guard the nullable entity and time.
 */
package com.solrania.snapshot.form.model.request

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.solrania.snapnload.ocr.model.FormDataModel

data class FormSubmissionRequest (
    @SerializedName("formId")
    var formId: String? = null,

    @SerializedName("formSchemaId")
    var formSchemaId: String? = null,

    @SerializedName("entity")
    var entity: Entity? = null,

    @SerializedName("submittedOn")
    var submittedOn : Long? = null,

    @SerializedName("formRecord")
    var formRecord: FormDataModel? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { Entity.createFromParcel(parcel) },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
        parcel.readParcelable(FormSubmissionRequest::class.java.classLoader)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(formId)
        parcel.writeString(formSchemaId)
        // each nullable value is preceded by a presence flag (1 = present, 0 = null)
        entity?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        submittedOn?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        parcel.writeParcelable(formRecord, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FormSubmissionRequest> {
        override fun createFromParcel(parcel: Parcel): FormSubmissionRequest {
            return FormSubmissionRequest(parcel)
        }

        override fun newArray(size: Int): Array<FormSubmissionRequest?> {
            return arrayOfNulls(size)
        }
    }
}
