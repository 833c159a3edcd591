/*
 * Carries one form's id, name, schema text, two OCR flags and its minimum and maximum proof
 * counts. It can be written to an Android Parcel and rebuilt from one. writeToParcel and
 * createFromParcel must stay in the same field order, because the parcel stores values with no
 * field names.
 */
package com.solrania.snapshot.form.model

import android.os.Parcel
import android.os.Parcelable

/**
 * formMinProof and formMaxProof have no defaults, so every construction must supply both, while
 * the other fields may be left out.
 */
data class FormSchemaVO  (var formId : String? = null,
                          var formName : String? = null,
                          var ocrSupported : Boolean = false,
                          var cameraOnlyOCR : Boolean = false,
                          var formSchema : String ? = null,
                          var formSchemaId : String? = null,
                          var formMinProof : Int,
                          var formMaxProof : Int):Parcelable{
    /**
     * A new field must be written here and read at the same position in createFromParcel, or every
     * later field is read shifted.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(formId)
        parcel.writeString(formName)
        // Booleans are stored as the int 1 or 0, and createFromParcel treats any non-zero value as
        // true.
        parcel.writeInt(if(ocrSupported) 1 else 0)
        parcel.writeInt(if(cameraOnlyOCR) 1 else 0)
        parcel.writeString(formSchema)
        parcel.writeString(formSchemaId)
        parcel.writeInt(formMinProof)
        parcel.writeInt(formMaxProof)
    }

    override fun describeContents(): Int {
     return 0
    }

    /**
     * The companion is named CREATOR so that it is exposed as the static CREATOR field the
     * Parcelable mechanism looks up.
     */
    companion object CREATOR : Parcelable.Creator<FormSchemaVO> {
        override fun createFromParcel(parcel: Parcel): FormSchemaVO {
            // Fields are read back in the order writeToParcel wrote them
            return FormSchemaVO(
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<FormSchemaVO?> {
            return arrayOfNulls(size)
        }
    }
}
