/*
 * Room entity for the Form table, one row per formId, whose column names come from the companion
 * constants so queries can use the same strings. It also implements Parcelable, but writeToParcel
 * and CREATOR pass only a marker int. A form sent through a Parcel therefore arrives as a new
 * object with every field at its default.
 */
package com.solrania.snapshot.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = DbForm.TABLE_NAME)
class DbForm() : Parcelable {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = FORM_ID)
    open var formId: String = ""

    /**
     * The property name differs from its column, formName, so SQL must use the FORM_NAME constant.
     */
    @ColumnInfo(name = FORM_NAME)
    open var name: String = ""

    @ColumnInfo(name = OCR_SUPPORTED)
    open var ocrSupported: Boolean = false

    @ColumnInfo(name = CAMERA_ONLY_OCR)
    open var cameraOnlyOCR: Boolean = false

    /**
     * minProof and maxProof map to the columns minimumMediaProof and maximumMediaProof.
     */
    @ColumnInfo(name = MIN_MEDIA_PROOF)
    open var minProof: Int = 0

    @ColumnInfo(name = MAX_MEDIA_PROOF)
    open var maxProof: Int = 0

    @ColumnInfo(name = APP_ID)
    open var appId: String = ""

    @ColumnInfo(name = FORM_SCHEMA_ID)
    open var formSchemaId: String = ""

    /**
     * These audit fields are nullable, so rows with NULL columns load as null even though new
     * objects start with empty strings or 0.
     */
    @ColumnInfo(name = CREATED_BY)
    open var createdBy: String? = ""

    @ColumnInfo(name = CREATED_ON)
    open var createdOn: String? = ""

    @ColumnInfo(name = SOURCE_DOMAIN_ID)
    open var sourceDomainId: Int? = 0

    @ColumnInfo(name = UPDATED_BY)
    open var updatedBy: String? = ""

    @ColumnInfo(name = UPDATED_ON)
    open var updatedOn: String? = ""

    @ColumnInfo(name = ACCESSIBLE_TO_ALL)
    open var accessibleToAll: Boolean = false

    @ColumnInfo(name = STATUS)
    open var status: String? = ""

    override fun describeContents(): Int {
        return 0
    }

    // Only a presence marker is written; field values are not parcelled
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    companion object {
        const val TABLE_NAME = "Form"
        const val FORM_ID = "formId"
        const val FORM_NAME = "formName"
        const val OCR_SUPPORTED = "ocrSupported"
        const val CAMERA_ONLY_OCR = "cameraOnlyOCR"
        const val MIN_MEDIA_PROOF = "minimumMediaProof"
        const val MAX_MEDIA_PROOF = "maximumMediaProof"
        const val APP_ID = "appId"
        const val FORM_SCHEMA_ID = "formSchemaId"
        const val CREATED_BY = "createdBy"
        const val CREATED_ON = "createdOn"
        const val SOURCE_DOMAIN_ID = "sourceDomainId"
        const val UPDATED_BY = "updatedBy"
        const val UPDATED_ON = "updatedOn"
        const val ACCESSIBLE_TO_ALL = "accessibleToAll"
        const val STATUS = "status"
        @JvmField
        val CREATOR: Parcelable.Creator<DbForm> = object : Parcelable.Creator<DbForm> {
            // Returns null when the marker is 0. Since writeToParcel always writes 1, the result
            // is DbForm() with formId "", minProof 0 and ocrSupported false.
            override fun createFromParcel(source: Parcel): DbForm? {
                return if (source.readInt() != 0) DbForm() else null
            }

            override fun newArray(size: Int): Array<DbForm?> {
                // Gives an array of the requested size holding only nulls, as the
                // Parcelable.Creator contract expects.
                return arrayOfNulls<DbForm?>(size)
            }
        }

    }
}
