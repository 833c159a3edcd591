/*
 * Implements the data-proof operations using the application's database DAO for sync records and a
 * separate upload Retrofit instance for network calls. Both come from the application object.
 */
package com.solrania.snapshot.form.repository

import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.common.AuthUtils
import com.solrania.snapshot.data.AppDatabase
import com.solrania.snapshot.data.DbSyncFormSubmissionMedia
import com.solrania.snapshot.data.SyncFormSubmissionMediaDao
import com.solrania.snapshot.network.RestAPIService

import io.reactivex.Single

import okhttp3.MultipartBody

import retrofit2.Response
import retrofit2.Retrofit

class FormDataProofRepositoryImpl : FormDataProofRepository {

    /**
     * These fields are resolved when the repository is constructed, so MyApplication.get() must
     * already return an initialised application with its database and upload client.
     */
    private val appDatabase: AppDatabase = MyApplication.get().database
    private val syncFormSubmissionMediaDao: SyncFormSubmissionMediaDao = appDatabase.syncFormSubmissionMediaDao()
    private val uploadRetrofit: Retrofit = MyApplication.get().uploadRetrofit

    override fun updateSyncMedia(formSubmissionId: String, workId: String): Single<Int> {
        // The update runs right away; the Single only hands back the row count
        val result = syncFormSubmissionMediaDao.updateSyncMedia(formSubmissionId, workId, 0,0,"")
        return Single.fromCallable { result }
    }

    override fun insertSyncMedia(dbSyncFormSubmissionMedia: DbSyncFormSubmissionMedia):Single<Long> {
        // Hands back the DAO's Single directly, with no wrapping or scheduling added here.
        return  syncFormSubmissionMediaDao.insert(dbSyncFormSubmissionMedia)
    }

    override fun uploadDataProof(
        appId: String,
        submissionId: String,
        multipartBody: MultipartBody
    ): Single<Response<Void>> {
        // Creates a new service proxy on every call. It reads AuthUtils.authToken at call time and
        // sends the token with the app id, the submission id and the body.
        return uploadRetrofit.create(
            RestAPIService::class.java
        ).uploadMedia(
            AuthUtils.authToken, appId,
            submissionId, multipartBody
        )
    }

}
