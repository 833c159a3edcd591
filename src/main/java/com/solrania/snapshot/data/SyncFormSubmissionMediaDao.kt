/*
 * Room queries over SyncFormSubmissionMedia rows for each submission. They record attempt and
 * error details, list media paths, and delete either a whole submission's rows or one path.
 */
package com.solrania.snapshot.data

import androidx.room.Dao
import androidx.room.Query

@Dao
interface SyncFormSubmissionMediaDao : BaseDao<DbSyncFormSubmissionMedia> {
    @Query("delete from SyncFormSubmissionMedia where formSubmissionId = :formSubmissionId")
    fun deleteFormSubmissionMedia(formSubmissionId: String)

    /**
     * Writes the attemptCount argument into nextAttemptTimeMillis on every media row of the
     * submission.
     */
    @Query("update SyncFormSubmissionMedia set nextAttemptTimeMillis = :attemptCount,errorcode = :errorCode,errorMessage = :errorMsg where formSubmissionId = :formSubmissionId")
    fun updateErrorFormSubmissionMedia(
        formSubmissionId: String,
        attemptCount: Int,
        errorCode: Int,
        errorMsg: String,
    ): Int

    /**
     * Sets the same fields as updateErrorFormSubmissionMedia, but only on the row with this
     * mediaPath.
     */
    @Query("update SyncFormSubmissionMedia set nextAttemptTimeMillis = :attemptCount,errorcode = :errorCode,errorMessage = :errorMsg where formSubmissionId = :formSubmissionId and mediaPath = :mediaPath")
    fun updateProofError(
        formSubmissionId: String,
        mediaPath: String,
        attemptCount: Int,
        errorCode: Int,
        errorMsg: String,
    ): Int

    /**
     * Returns at most one path that starts with 'proof'.
     */
    @Query("select mediaPath from SyncFormSubmissionMedia where formSubmissionId like :formSubmissionId and mediaPath like 'proof%' limit 1")
    fun getProofList(formSubmissionId: String): MutableList<String>

    /**
     * Reads FormSubmissionMedia, not the sync table. group_concat joins every non-proof path with
     * commas, and coalesce turns the null it gives for no matches into an empty string.
     */
    @Query("select coalesce(group_concat(mediaPath), '') from FormSubmissionMedia where formSubmissionId like :formSubmissionId and mediaPath not like 'proof%' limit 1")
    fun getMediaIDs(formSubmissionId: String): String

    /**
     * Also overwrites workId on every media row of the submission.
     */
    @Query("update SyncFormSubmissionMedia set workId = :workId,nextAttemptTimeMillis = :attemptCount,errorCode = :errorCode,errorMessage = :errorMsg where formSubmissionId = :formSubmissionId")
    fun updateSyncMedia(
        formSubmissionId: String,
        workId: String,
        attemptCount: Int,
        errorCode: Int,
        errorMsg: String,
    ): Int

    @Query("delete from SyncFormSubmissionMedia where formSubmissionId = :formSubmissionId and mediaPath = :mediaPath")
    fun deleteFormSubmissionMedia(
        formSubmissionId: String,
        mediaPath: String,
    )
}
