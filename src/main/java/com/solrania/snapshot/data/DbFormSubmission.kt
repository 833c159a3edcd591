/*
 * Room entity for the DbFormSubmission table, one row per submission id. Each row holds the
 * submitted data as a string, together with the ids of its form, schema, app and entity, a work id
 * and error fields. Like DbForm it is Parcelable only by a marker int: CREATOR reads it back as a
 * new instance with default values, so field contents do not cross a Parcel.
 */
package com.solrania.snapshot.data

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = DbFormSubmission.TABLE_NAME)
class DbFormSubmission() : Parcelable {

    companion object {

        const val TABLE_NAME = "DbFormSubmission"
        const val FORM_SUBMISSION_ID = "form_submission_id"
        const val FORM_ID = "formId"
        const val FORM_SCHEMA_ID = "formSchemaId"
        const val APP_ID = "appId"
        const val FORM_NAME = "formName"
        const val ENTITY_ID = "entityId"
        const val ENTITY_NAME = "entityName"
        const val CREATED_BY = "createdBy"
        const val UPDATED_BY = "updatedBy"
        const val UPDATED_ON = "updatedOn"
        const val FORM_SUBMISSION_DATA = "form_submission_data"
        const val IS_SUBMITTED = "is_submitted"
        const val WORK_ID = "workId"
        const val ERROR_CODE = "error_code"
        const val CREATED_ON = "createdOn"
        const val ERROR = "error"

        @JvmField
        val CREATOR = object : Parcelable.Creator<DbFormSubmission> {
            override fun createFromParcel(source: Parcel): DbFormSubmission? {
                // A nonzero marker yields DbFormSubmission() with id "", isSubmitted true and
                // createdOn null; a zero marker yields null.
                return if (source.readInt() != 0) DbFormSubmission() else null
            }

            override fun newArray(size: Int): Array<DbFormSubmission?> {
                return arrayOfNulls<DbFormSubmission?>(size)
            }
        }

    }

    @PrimaryKey
    open var id = ""

    @ColumnInfo(name = FORM_ID)
    open var formId = ""

    /**
     * Property formSchemId maps to column formSchemaId, and queries use the column name.
     */
    @ColumnInfo(name = FORM_SCHEMA_ID)
    open var formSchemId = ""

    @ColumnInfo(name = APP_ID)
    open var appId = ""

    @ColumnInfo(name = FORM_NAME)
    open var formName = ""

    @ColumnInfo(name = ENTITY_ID)
    open var entityId = ""

    @ColumnInfo(name = ENTITY_NAME)
    open var entityName = ""

    @ColumnInfo(name = CREATED_BY)
    open var createdBy = ""

    @ColumnInfo(name = UPDATED_BY)
    open var updatedBy = ""

    @ColumnInfo(name = UPDATED_ON)
    open var updatedOn = ""

    @ColumnInfo(name = FORM_SUBMISSION_DATA)
    open var formSubmissionData = ""

    /**
     * This is a nullable Long, unlike DbForm's string createdOn, so a new submission has no
     * creation time until one is set.
     */
    @ColumnInfo(name = CREATED_ON)
    open var createdOn: Long? = null

    /**
     * Starts true, so a freshly built submission counts as submitted unless it is set to false.
     */
    @ColumnInfo(name = IS_SUBMITTED)
    open var isSubmitted = true

    @ColumnInfo(name = WORK_ID)
    open var workId = ""

    @ColumnInfo(name = ERROR_CODE)
    open var errorCode = ""

    @ColumnInfo(name = ERROR)
    open var error = ""

    override fun describeContents(): Int = 0

    // Only a presence marker is written; field values are not parcelled
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }
}
