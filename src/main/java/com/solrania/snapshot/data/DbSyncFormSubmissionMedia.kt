/*
 * Room entity tracking each media item of a form submission through syncing. The media id is the
 * primary key while the submission id is a plain column, so one submission owns many rows and each
 * media id appears only once.
 */
package com.solrania.snapshot.data

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * List of media(fileUri,image,video etc) with there attempt for syncing each media created for a specific form Submission data
 */
@Entity(tableName = DbSyncFormSubmissionMedia.TABLE_NAME)
class DbSyncFormSubmissionMedia() {
    companion object {
        const val TABLE_NAME = "FormSyncSubmissionMedia"
        const val FORM_SUBMISSION_ID = "formSubmissionId"
        const val FORM_MEDIA_IDS = "form_media_ids"
        const val WORK_ID = "workId"
        const val ATTEMPT_COUNT = "workAttemptCount"
        const val IS_SUBMITTED = "isSubmitted"
        const val ERROR_MSG = "errorMsg"
        const val ERROR_CODE = "errorCode"

    }


    @ColumnInfo(name = FORM_SUBMISSION_ID)
    @NonNull
    open var formSubmissionId = ""

    /**
     * Inserting a row whose media id already exists fails under BaseDao's default insert strategy.
     */
    @ColumnInfo(name = FORM_MEDIA_IDS)
    @PrimaryKey
    @NonNull
    open var formMediaId = ""

    @ColumnInfo(name = WORK_ID)
    @NonNull
    open var workId = ""


    /**
     * For a new media row the counters and error fields start at 0, false and an empty string.
     */
    @ColumnInfo(name = ATTEMPT_COUNT)
    open var attemptCount: Int = 0

    @ColumnInfo(name = IS_SUBMITTED)
    open var isSubmitted = false

    @ColumnInfo(name = ERROR_CODE)
    open var errorCode = 0

    @ColumnInfo(name = ERROR_MSG)
    open var errorMsg = ""

}
