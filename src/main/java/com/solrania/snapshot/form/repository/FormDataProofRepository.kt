package com.solrania.snapshot.form.repository

import com.solrania.snapshot.data.DbSyncFormSubmissionMedia

import io.reactivex.Single

import okhttp3.MultipartBody

import retrofit2.Response

interface FormDataProofRepository {
    fun insertSyncMedia(dbSyncFormSubmissionMedia: DbSyncFormSubmissionMedia): Single<Long>

    /**
     * The returned Single is nullable, so callers check it for null before subscribing.
     */
    fun uploadDataProof(
        appId: String,
        submissionId: String,
        multipartBody: MultipartBody
    ): Single<Response<Void?>>?
    fun updateSyncMedia(formSubmissionId : String, workId : String) : Single<Int>

}
