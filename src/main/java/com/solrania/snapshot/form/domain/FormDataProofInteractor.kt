/*
 * Declares the data-proof operations for form submissions: recording a media sync entry, updating
 * it by submission and work id, and uploading a multipart proof. The local operations report a
 * Long and an Int, and the upload reports a bodiless Response.
 */
package com.solrania.snapshot.form.domain

import com.solrania.snapshot.data.DbSyncFormSubmissionMedia

import io.reactivex.Single

import okhttp3.MultipartBody

import retrofit2.Response

interface FormDataProofInteractor {
    fun insertSyncMedia(dbSyncFormSubmissionMedia: DbSyncFormSubmissionMedia): Single<Long>
    fun updateSyncMedia(formSubmissionId: String, workId: String): Single<Int>
    /**
     * Response<Void> carries only status and headers, so callers judge success by the status code.
     */
    fun uploadDataProof(
        appId: String,
        submissionId: String,
        multipartBody: MultipartBody
    ): Single<Response<Void>>
}
