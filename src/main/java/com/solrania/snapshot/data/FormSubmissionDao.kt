/*
 * Room queries over FormSubmission rows and the media tables tied to them, keyed by appId and
 * formSubmissionId. The read queries hide rows whose errorCode is -11 and return the newest first.
 * The update queries move rows between numeric status codes, and the id lists pick unsent rows
 * oldest first. Date windows compare date(submissionDate) with the device's local date, so the
 * results change when the day changes.
 */
package com.solrania.snapshot.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import com.solrania.snapshot.form.model.FormSubmissionListVO
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single

@Dao
interface FormSubmissionDao : BaseDao<DbFormSubmission> {
    /**
     * A null errorCode must be tested explicitly, because null != -11 is not true in SQL and the
     * row would be dropped. LiveData makes Room emit the list again after each change to
     * FormSubmission.
     */
    @Query("select * from FormSubmission where appId = :appId and (errorCode is null or errorCode != -11) order by submissionDate desc")
    fun getFormSubmission(appId: String): LiveData<List<DbFormSubmission>>

    /**
     * Uses the same filter as getFormSubmission but returns one snapshot, with each row mapped to
     * FormSubmissionListVO.
     */
    @Query("select * from FormSubmission where appId = :appId and (errorCode is null or errorCode != -11) order by submissionDate desc")
    fun getFormSubmissionSyncDB(appId: String): Single<MutableList<FormSubmissionListVO>>

    @Query("select * from FormSubmission where appId = :appId and formSubmissionId = :formSubmissionId and (errorCode is null or errorCode != -11) order by submissionDate desc")
    fun getFormSubmissionData(
        appId: String,
        formSubmissionId: String,
    ): Single<FormSubmissionListVO>

    /**
     * Returns the number of rows changed. For example, on the 20th the cutoff is the 5th, so a
     * status-0 row dated the 4th becomes -11 and one dated the 5th does not.
     */
    @Query("update FormSubmission set status = -11 where status = 0 and date(submissionDate) < date('now','localtime','-15 days')")
    fun cleanForms(): Int

    /**
     * Only rows whose status is 0, -15, -16 or -17 change. For a row in any other status the
     * method returns 0 and leaves the row as it is.
     */
    @Query("update FormSubmission set status = -11,isSubmitted = 0 where(status = 0 or status = -15 or status = -16 or status = -17) and formSubmissionId = :formSubmissionId")
    fun updateFormSubmissionData(formSubmissionId: String): Int

    /**
     * Matches on id rather than formSubmissionId, and moves the row to status -15 with
     * attemptCount fixed at 5.
     */
    @Query("update FormSubmission set errorCode = :errorCode,errorMessage = :errorMessage,status = -15,attemptCount = 5 where id = :formSubmissionTempId")
    fun updateFormSubmissionError(
        formSubmissionTempId: String,
        errorCode: String,
        errorMessage: String,
    ): Int

    /**
     * Returns at most the 500 newest visible rows for the app.
     */
    @Query("select * from FormSubmission where appId = :appId and (errorCode is null or errorCode != -11) order by submissionDate desc limit 500")
    fun getOfflineFormSubmission(appId: String): Maybe<MutableList<FormSubmissionListVO>>

    /**
     * Uses LIKE, so % or _ in formSubmissionId act as wildcards. getSyncMediaIDs is the
     * exact-match form of this query.
     */
    @Query("select * from SyncFormSubmissionMedia where formSubmissionId like :formSubmissionId")
    fun getMediaIDs(formSubmissionId: String): Maybe<MutableList<DbSyncFormSubmissionMedia>>

    @Query("select * from SyncFormSubmissionMedia where formSubmissionId = :formSubmissionId")
    fun getSyncMediaIDs(formSubmissionId: String): Maybe<List<DbSyncFormSubmissionMedia>>

    @Query("update FormSubmissionMedia set status = 1 where formSubmissionId = :formSubmissionId and mediaPath = :mediaPath")
    fun updateProofStatus(
        formSubmissionId: String,
        mediaPath: String,
    ): Int

    @Query("delete from FormSubmission where formSubmissionId = :formSubmissionId and appId = :appId")
    fun deleteFormSubmission(
        formSubmissionId: String,
        appId: String,
    )

    /**
     * Call this before deleteAppFormSubmission, because its subquery finds the app's submission
     * ids in FormSubmission.
     */
    @Query("delete from SyncFormSubmissionMedia where formSubmissionId in (select formSubmissionId from FormSubmission where appId = :appId)")
    fun deleteMediaSyncDao(appId: String)

    @Query("delete from FormSubmission where appId = :appId")
    fun deleteAppFormSubmission(appId: String)

    /**
     * Counts rows for all apps, and count(status) skips any row whose status is null.
     */
    @Query("select count(status) from FormSubmission where (status != 1 and status != -11) and isSubmitted = 0")
    fun formSubmissionCount(): Single<Int>

    /**
     * Returns the ids of up to 300 unsent rows for one app, oldest first, with status 0, -16 or
     * -17 and dated within the 15-day window. Unlike getMediaList, it does not filter on
     * errorCode.
     */
    @Query(
        "select id from FormSubmission where (status = 0 or status = -16 or status = -17) and isSubmitted = 0 and date(submissionDate) >= date('now','localtime','-15 days') and appId = :appId order by submissionDate asc limit 300",
    )
    fun getAppMediaList(appId: String): List<String>

    /**
     * Applies the same window to all apps and returns at most 10 ids, oldest first. Rows with
     * errorCode -17 are skipped, while rows with a null errorCode are kept.
     */
    @Query("select id from FormSubmission where (status = 0 or status = -16 or status = -17) and (errorCode is null or errorCode != -17) and isSubmitted = 0 and date(submissionDate) >= date('now','localtime','-15 days') order by submissionDate limit 10")
    fun getMediaList(): List<String>

    /**
     * Only rows with errorCode exactly 0 are counted, so rows with a null errorCode are left out.
     * The Flowable emits a new count after each change to the table.
     */
    @Query("select count(status) from FormSubmission where (status != 1 and status != -11) and errorCode = 0 and isSubmitted = 0 and appId = :appId")
    fun getTotalRowsFormSubmission(appId: String): Flowable<Int>

    /**
     * Sets status back to 0 and clears isSubmitted, so getAppMediaList and getMediaList return the
     * row again if it is still inside the 15-day window.
     */
    @Query("update FormSubmission set formId = :formId, status = 0, formRecord = :formRecord, isSubmitted = 0 where appId = :appId and formSubmissionId = :formSubmissionId")
    fun updateSubmissionForms(
        appId: String,
        formSubmissionId: String,
        formId: String,
        formRecord: String,
    ): Int
}
