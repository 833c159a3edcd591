package com.solrania.snapshot.data

import androidx.room.Dao
import androidx.room.Query

@Dao
interface SyncFormSubmissionMediaDao : BaseDao<DbSyncFormSubmissionMedia> {
    /**
     * Deletes every media row of the submission. The overload below removes a single media id only.
     */
    @Query("DELETE FROM FormSyncSubmissionMedia WHERE formSubmissionId=:formSubmissionId")
    fun deleteFormSubmissionMedia(formSubmissionId: String)

    @Query("UPDATE FormSyncSubmissionMedia SET workAttemptCount =:workAttemptCount, errorCode =:errorCode, errorMsg =:errorMsg  WHERE formSubmissionId=:formSubmissionId")
    fun updateErrorFormSubmissionMedia(
        formSubmissionId: String,
        workAttemptCount: Int,
        errorCode: Int,
        errorMsg: String,
    ): Int

    /**
     * Same as updateErrorFormSubmissionMedia but limited to one media id.
     */
    @Query("UPDATE FormSyncSubmissionMedia SET workAttemptCount =:workAttemptCount, errorCode =:errorCode, errorMsg =:errorMsg  WHERE formSubmissionId=:formSubmissionId AND form_media_ids=:formMediaId")
    fun updateProofError(
        formSubmissionId: String,
        formMediaId: String,
        workAttemptCount: Int,
        errorCode: Int,
        errorMsg: String,
    ): Int

    /**
     * Every media id stored for the submission.
     */
    @Query("SELECT form_media_ids FROM FormSyncSubmissionMedia WHERE formSubmissionId=:formSubmissionId")
    fun getProofList(formSubmissionId: String): MutableList<String>

    /**
     * The first media id stored for the submission, or null when it has none.
     */
    @Query("SELECT form_media_ids FROM FormSyncSubmissionMedia WHERE formSubmissionId=:formSubmissionId")
    fun getMediaIDs(formSubmissionId: String): String?

    /**
     * Also records workId on every media row of the submission.
     */
    @Query("UPDATE FormSyncSubmissionMedia SET workAttemptCount =:workAttemptCount, workId =:workId, errorCode =:errorCode, errorMsg =:errorMsg  WHERE formSubmissionId=:formSubmissionId")
    fun updateSyncMedia(
        formSubmissionId: String,
        workId: String,
        workAttemptCount: Int,
        errorCode: Int,
        errorMsg: String,
    ): Int

    @Query("DELETE FROM FormSyncSubmissionMedia WHERE formSubmissionId=:formSubmissionId AND form_media_ids=:formMediaId")
    fun deleteFormSubmissionMedia(
        formSubmissionId: String,
        formMediaId: String,
    )
}
