/*
 * Declares the data-proof operations: saving a media sync record, uploading proof media for a
 * submission as a multipart body, and updating the saved sync records of a submission.
 */
package com.solrania.snapshot.form.repository

import com.solrania.snapshot.data.DbSyncFormSubmissionMedia

import io.reactivex.Single

import okhttp3.MultipartBody

import retrofit2.Response

interface FormDataProofRepository {
    fun insertSyncMedia(dbSyncFormSubmissionMedia: DbSyncFormSubmissionMedia): Single<Long>

    fun uploadDataProof(
        appId: String,
        submissionId: String,
        multipartBody: MultipartBody
    ): Single<Response<Void>>
    fun updateSyncMedia(formSubmissionId : String, workId : String) : Single<Int>

}
