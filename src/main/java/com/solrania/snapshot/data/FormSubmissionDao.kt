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
    @Query("SELECT * FROM DbFormSubmission where appId = :appId")
    fun getFormSubmission(appId: String): LiveData<List<DbFormSubmission>>

    /**
     * The app's submissions not yet sent (is_submitted = 0).
     */
    @Query(SELECT_LIST_VO + " WHERE A.appId=:appId AND A.is_submitted = 0")
    fun getFormSubmissionSyncDB(appId: String): Single<MutableList<FormSubmissionListVO>>

    @Query(SELECT_LIST_VO + " WHERE A.appId=:appId AND A.form_submission_id=:submissionId")
    fun getFormSubmissionData(
        appId: String,
        submissionId: String,
    ): Single<FormSubmissionListVO>

    /**
     * Keeps the 200 newest submissions by createdOn and deletes the rest. Returns the number of
     * rows deleted.
     */
    @Query("DELETE FROM DbFormSubmission WHERE form_submission_id NOT IN (SELECT form_submission_id FROM DbFormSubmission ORDER BY createdOn DESC LIMIT 200)")
    fun cleanForms(): Int

    /**
     * Marks the submission as sent and clears its data, error and workId.
     */
    @Query("UPDATE DbFormSubmission SET form_submission_data ='', is_submitted =1, error ='', workId='' WHERE form_submission_id=:formSubmissionId")
    fun updateFormSubmissionData(formSubmissionId: String): Int

    /**
     * Stores the error and clears workId.
     */
    @Query("UPDATE DbFormSubmission SET error_code =:errorCode, error =:error, workId='' WHERE form_submission_id=:formSubmissionId")
    fun updateFormSubmissionError(
        formSubmissionId: String,
        errorCode: String,
        error: String,
    ): Int

    @Query(SELECT_LIST_VO + " WHERE A.appId=:appId")
    fun getOfflineFormSubmission(appId: String): Maybe<MutableList<FormSubmissionListVO>>

    /**
     * One row per submission, its media ids joined by GROUP_CONCAT into formMediaId.
     */
    @Query("SELECT formSubmissionId, GROUP_CONCAT(form_media_ids) as form_media_ids, workId, workAttemptCount, errorCode, errorMsg, isSubmitted FROM FormSyncSubmissionMedia WHERE formSubmissionId =:formSubmissionId GROUP BY formSubmissionId")
    fun getMediaIDs(formSubmissionId: String): Maybe<MutableList<DbSyncFormSubmissionMedia>>

    /**
     * As getMediaIDs, limited to media not yet sent.
     */
    @Query("SELECT formSubmissionId, GROUP_CONCAT(form_media_ids) as form_media_ids, workId, workAttemptCount, errorCode, errorMsg, isSubmitted FROM FormSyncSubmissionMedia WHERE formSubmissionId =:formSubmissionId AND isSubmitted =0 GROUP BY formSubmissionId")
    fun getSyncMediaIDs(formSubmissionId: String): Maybe<List<DbSyncFormSubmissionMedia>>

    @Query("UPDATE FormSyncSubmissionMedia SET isSubmitted =1, errorMsg ='', errorCode ='', workAttemptCount =0, workId='' WHERE formSubmissionId=:formSubmissionId AND form_media_ids=:formMediaIds")
    fun updateProofStatus(
        formSubmissionId: String,
        formMediaIds: String,
    ): Int

    @Query("DELETE FROM DbFormSubmission WHERE form_submission_id=:formSubmissionId AND appId = :appId")
    fun deleteFormSubmission(
        formSubmissionId: String,
        appId: String,
    )

    /**
     * Finds media through the app's submission rows, so it has to run before
     * deleteAppFormSubmission. Once those rows are gone, nothing matches.
     */
    @Query("DELETE FROM FormSyncSubmissionMedia WHERE formSubmissionId IN (SELECT form_submission_id FROM DbFormSubmission WHERE appId=:appId)")
    fun deleteMediaSyncDao(appId: String)

    @Query("DELETE FROM DbFormSubmission WHERE appId = :appId")
    fun deleteAppFormSubmission(appId: String)

    /**
     * Counts across all apps.
     */
    @Query("SELECT COUNT(form_submission_id) FROM DbFormSubmission")
    fun formSubmissionCount(): Single<Int>

    /**
     * Media ids of every submission of the app.
     */
    @Query("SELECT B. form_media_ids as formMediaIds FROM DbFormSubmission A INNER JOIN FormSyncSubmissionMedia B ON A.form_submission_id =  B.formSubmissionId WHERE A.appId=:appId")
    fun getAppMediaList(appId: String): List<String>

    /**
     * Media ids of the submissions that cleanForms deletes (all but the 200 newest).
     */
    @Query("SELECT B. form_media_ids as formMediaIds FROM DbFormSubmission A INNER JOIN FormSyncSubmissionMedia B ON A.form_submission_id =  B.formSubmissionId WHERE A.form_submission_id NOT IN (SELECT form_submission_id FROM DbFormSubmission ORDER BY createdOn DESC LIMIT 200)")
    fun getMediaList(): List<String>

    @Query("SELECT COUNT(*) FROM DbFormSubmission where appId = :appId")
    fun getTotalRowsFormSubmission(appId: String): Flowable<Int>

    @Query("UPDATE DbFormSubmission SET form_submission_data =:jsonData WHERE appId =:appId AND formId=:formId AND form_submission_id=:formSubmissionId")
    fun updateSubmissionForms(
        appId: String,
        formSubmissionId: String,
        formId: String,
        jsonData: String,
    ): Int

    companion object {
        /**
         * The FormSubmissionListVO columns: a submission with its media ids (GROUP_CONCAT) and
         * proof error message.
         */
        const val SELECT_LIST_VO = "SELECT A.appId as appId, A.form_submission_id as formSubmissionId, A.formId as formId, A.formSchemaId as formSchemaId, A.formName as formName, A.entityId as entityId, A.entityName as entityName, A.form_submission_data as formData, " +
            "(SELECT GROUP_CONCAT(B.form_media_ids) FROM FormSyncSubmissionMedia B WHERE B.formSubmissionId = A.form_submission_id GROUP BY B.formSubmissionId) as mediaPath," +
            "(SELECT B.errorMsg FROM FormSyncSubmissionMedia B WHERE B.formSubmissionId = A.form_submission_id GROUP BY B.formSubmissionId) as proofErrorMessage," +
            "A.is_submitted as isSync, A.createdOn as submittedOn, A.createdBy as createdBy, A.updatedOn as updatedOn, A.error_code as errorCode, A.error as errorMessage FROM DbFormSubmission A"
    }
}
