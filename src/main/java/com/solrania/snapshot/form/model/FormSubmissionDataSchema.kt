/*
 * Holds one form submission record (ids, schema and data strings, media ids, proof bounds, status,
 * creator and error text) and lets Android pass it between components as a Parcelable.
 * writeToParcel writes the fields in declaration order, and Creator reads them back in that same
 * order through the positional constructor, so the two lists must change together.
 */
package com.solrania.snapshot.form.model

import android.os.Parcel
import android.os.Parcelable

data class FormSubmissionDataSchema(
    var formSubmissionId: String? = null ,
    var formName: String? = null,
    var formSchemaId: String? = null,
    var formSchema: String? = null,
    var formData: String? = null,
    var mediaIds: String? = null,
    var minProof: Int,
    var maxProof: Int,
    var formDataSubmissionStatus: Boolean = false ,
    var createdBy: String? = null,
    var createdOn: String? = null,
    var errorCode: String? = null,
    var errorMessage: String? = null,
    var proofErrorMessage: String? = null,
) : Parcelable{

    class Creator : Parcelable.Creator<FormSubmissionDataSchema> {
        override fun createFromParcel(parcel: Parcel): FormSubmissionDataSchema {
            // Arguments are positional, so a read order that differs from writeToParcel shifts
            // values into the wrong fields without any error.
            return FormSubmissionDataSchema(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<FormSubmissionDataSchema?> {
            // Returns a null-filled array of the requested size.
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FormSubmissionDataSchema> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(formSubmissionId)
        parcel.writeString(formName)
        parcel.writeString(formSchemaId)
        parcel.writeString(formSchema)
        parcel.writeString(formData)
        parcel.writeString(mediaIds)
        parcel.writeInt(minProof)
        parcel.writeInt(maxProof)
        // The Boolean is stored as an int (true is 1, false is 0), and createFromParcel treats any
        // nonzero value as true.
        parcel.writeInt(if (formDataSubmissionStatus) 1 else 0)
        parcel.writeString(createdBy)
        parcel.writeString(createdOn)
        parcel.writeString(errorCode)
        parcel.writeString(errorMessage)
        parcel.writeString(proofErrorMessage)
    }
}
