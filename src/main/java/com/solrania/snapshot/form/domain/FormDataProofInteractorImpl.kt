/*
 * Data-proof operations for form submissions, each delegated unchanged to the injected
 * FormDataProofRepository. This class adds no ordering, retries or thread switching. Any order
 * that the insert, upload and update steps need is therefore up to the caller.
 */
package com.solrania.snapshot.form.domain

import com.solrania.snapshot.data.DbSyncFormSubmissionMedia
import com.solrania.snapshot.form.repository.FormDataProofRepository

import io.reactivex.Single

import okhttp3.MultipartBody

import retrofit2.Response

class FormDataProofInteractorImpl(private val formDataProofRepository: FormDataProofRepository) :
    FormDataProofInteractor {

    /**
     * Returns the repository's Long result for the inserted entry without checking it.
     */
    override fun insertSyncMedia(dbSyncFormSubmissionMedia: DbSyncFormSubmissionMedia): Single<Long> {
        return formDataProofRepository.insertSyncMedia(dbSyncFormSubmissionMedia)
    }
    /**
     * The multipart body is passed on exactly as the caller built it; no parts are added or
     * inspected here.
     */
    override fun uploadDataProof(
        appId: String,
        submissionId: String,
        multipartBody: MultipartBody
    ): Single<Response<Void>> {
       return formDataProofRepository.uploadDataProof(appId, submissionId, multipartBody)
    }
    /**
     * The Int from the repository is returned as is; a zero result is not treated as an error at
     * this layer.
     */
    override fun updateSyncMedia(formSubmissionId: String, workId: String): Single<Int> {
        return formDataProofRepository.updateSyncMedia(formSubmissionId, workId)
    }
}
