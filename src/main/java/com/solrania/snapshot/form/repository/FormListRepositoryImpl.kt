/*
 * Connects two remote services and the local database for forms, form schemas, form submissions
 * and their queued media. Network methods build a RestAPIService from one of two Retrofit
 * instances held by the application object, add the auth token, and return the Rx stream without
 * subscribing, so the caller picks the threads. Database methods share four DAOs fetched once at
 * construction. Several methods call blockingGet and block the calling thread until the database
 * answers. A form is fetched with getSvcFormData and stored by updateFormDataToDB. A submission is
 * sent with postFormSubmission, then updateFormSubmission replaces its temporary local row with
 * the server's copy.
 */
package com.solrania.snapshot.form.repository

import androidx.lifecycle.LiveData

import com.solrania.logging.ESLog
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.common.AppUtil
import com.solrania.snapshot.common.AuthUtils
import com.solrania.snapshot.common.TimeUtil
import com.solrania.snapshot.common.model.EntityListResponse
import com.solrania.snapshot.data.AppDatabase
import com.solrania.snapshot.data.DbForm
import com.solrania.snapshot.data.DbFormSchema
import com.solrania.snapshot.data.DbFormSubmission
import com.solrania.snapshot.form.model.FormSchemaVO
import com.solrania.snapshot.form.model.request.DataSetRequest
import com.solrania.snapshot.form.model.request.FormSubmissionRequest
import com.solrania.snapshot.form.model.response.DataSetResponse
import com.solrania.snapshot.form.model.response.FormListItemResponse
import com.solrania.snapshot.form.model.response.FormListResponse
import com.solrania.snapshot.form.model.response.FormSubmissionListItemResponse
import com.solrania.snapshot.form.model.response.MaterialListResponse
import com.solrania.snapshot.network.RemoteRepository
import com.solrania.snapshot.network.RestAPIService

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.Retrofit

import timber.log.Timber

class FormListRepositoryImpl : RemoteRepository(), FormListRepository {
    private val TAG = FormListRepositoryImpl::class.java.canonicalName
    /**
     * snapRetrofit serves the form, submission, media and dataset calls; mapiRetrofit serves only
     * getEntityList and getMaterialList.
     */
    private val snapRetrofit: Retrofit = MyApplication.get().snapshotRetrofit
    private val mapiRetrofit: Retrofit = MyApplication.get().mapiRetrofit
    private var appDatabase: AppDatabase =  MyApplication.get().database
    /**
     * These DAO references are taken once, when the repository is built, and every method below
     * reuses them.
     */
    private var formsDao = appDatabase.formsDao()
    private var formSubmissionDao = appDatabase.formSubmissionDao()
    private var syncFormSubmissionMedia = appDatabase.syncFormSubmissionMediaDao()
    private var formSchemaDao = appDatabase.formSchemaDao()

    override fun postFormSubmission(appId: String, submissionRequest: FormSubmissionRequest): Observable<FormSubmissionListItemResponse> {
        val restAPIService = snapRetrofit.create(RestAPIService::class.java)
        return restAPIService.doFormSubmission(AuthUtils.getAuthToken(),
                appId, submissionRequest)
    }

    /**
     * The service receives formSubmissionId before mediaId, the reverse of this method's parameter
     * order.
     */
    override fun getMedia(appId: String, mediaId: String, formSubmissionId: String): Single<Response<ResponseBody>> {
        val snaptRestAPIService = snapRetrofit.create(RestAPIService::class.java)
        return snaptRestAPIService.getMedia(AuthUtils.getAuthToken(),
                appId, formSubmissionId, mediaId)
    }

    /**
     * The stream is wrapped in Response, so the caller can read the HTTP status and error body,
     * not only the parsed list.
     */
    override fun getEntityList(queryString: String): Observable<Response<EntityListResponse>> {
        val snaptRestAPIService = mapiRetrofit.create(RestAPIService::class.java)
        return snaptRestAPIService.getEntities(AuthUtils.getAuthToken(), queryString)
    }

    /**
     * The media list is read before deleteAppFormSubmission runs, because it comes from the same
     * submission table that call clears. Media sync rows are deleted only when that list has
     * entries. The list is returned so the caller can deal with those media.
     */
    override fun deleteFormListToDB(appId: String): List<String> {
        formsDao.deleteForms(appId)
        val mediaAppIdsList: List<String>? = formSubmissionDao.getAppMediaList(appId)
        if (mediaAppIdsList!!.isNotEmpty())
            formSubmissionDao.deleteMediaSyncDao(appId)
        formSubmissionDao.deleteAppFormSubmission(appId)
        return mediaAppIdsList
    }

    override fun getSvcFormList(appId: String, ifModifiedSince: String?): Observable<FormListResponse> {
        val restAPIService = snapRetrofit.create(RestAPIService::class.java)
        return restAPIService.getFormList(AuthUtils.getAuthToken(), appId, ifModifiedSince)
    }

    /**
     * The insert runs at once, on the calling thread, before anyone subscribes. The returned
     * Observable only emits true afterwards and carries no result from the insert.
     */
    override fun insertFormListToDB(formList: List<DbForm>): Observable<Boolean> {
        formsDao.insert(formList)
        return Observable.fromCallable { true }
    }

    /**
     * The DAO's LiveData re-emits the list filtered by app and status.
     */
    override fun getDBFormList(appId: String, status: String): LiveData<List<DbForm>> {
        return formsDao.getForms(appId, status)
    }

    override fun getSvcFormData(appId: String, formId: String, formSchemaId: String?): Observable<FormListItemResponse> {
        var formSchemaIdValue = formSchemaId
        // An empty id becomes null, so "" and null produce the same request.
        if (formSchemaId.isNullOrEmpty()){
            formSchemaIdValue = null
        }
        val restAPIService = snapRetrofit.create(RestAPIService::class.java)
        return restAPIService.getFormDetails(AuthUtils.getAuthToken(), appId, formId, formSchemaIdValue)
    }

    /**
     * Stores the form only when it is not already present, always writes the schema, and returns a
     * FormSchemaVO built from the response. All database work blocks and is finished before the
     * Observable is returned.
     */
    override fun updateFormDataToDB(appId: String, formId: String, formSchemaId: String, formItemResponse: FormListItemResponse): Observable<FormSchemaVO> {
        // The count must be exactly 1 for the form to count as present. A count of 0 or 2 both
        // lead to an insert attempt.
        val isFormAvailable = isFormLocallyAvailable(formId, appId).blockingGet()
        if (!isFormAvailable) {
            val dbForm = DbForm()
            // String templates turn a null field into the text "null". For example, a missing
            // formSchemaId is stored as the four-letter string "null", not as null.
            dbForm.formId = "${formItemResponse.id}"
            dbForm.name = "${formItemResponse.name}"
            dbForm.appId = "${formItemResponse.appId}"
            dbForm.formSchemaId = "${formItemResponse.formSchemaId}"
            dbForm.accessibleToAll = formItemResponse.accessibleToAll
            // Only the first name of creator and updater is kept; an absent user leaves null.
            dbForm.createdBy = formItemResponse.createdBy?.firstName
            dbForm.createdOn = formItemResponse.createdOn
            dbForm.sourceDomainId = formItemResponse.sourceDomainId
            dbForm.updatedBy = formItemResponse.updatedBy?.firstName
            dbForm.updatedOn = formItemResponse.updatedOn
            dbForm.ocrSupported = formItemResponse.ocrSupported
            dbForm.cameraOnlyOCR = formItemResponse.cameraOnlyOCR
            dbForm.minProof = formItemResponse.minProof
            dbForm.maxProof = formItemResponse.maxProof

            // An insert failure is logged and swallowed, so the schema write and the returned
            // value still go ahead.
            try {
                val localFormId = formsDao.insert(dbForm).blockingGet()
                if (localFormId == null) {
                    ESLog.e(TAG, "Exception while insert into Form table")
                }
            } catch (e: Exception) {
                Timber.e(e)
                ESLog.e(TAG, "updateFormDataToDB() ${e.localizedMessage}")
            }
        }

        // The schema row is written on every call, whether or not the form row already existed.
        val dbFormSchema = DbFormSchema()
        dbFormSchema.formSchemaId = "${formItemResponse.formSchemaId}"
        dbFormSchema.appId = "${formItemResponse.appId}"
        dbFormSchema.formId = "${formItemResponse.id}"
        dbFormSchema.formName = "${formItemResponse.name}"
        dbFormSchema.formSchema = "${formItemResponse.formSchema}"
        dbFormSchema.createdOn = "${formItemResponse.createdOn}"

        try {
            val localFormId = formSchemaDao.insert(dbFormSchema).blockingGet()
            if (localFormId == null){
                ESLog.e(TAG, "Exception while insert into FormSchema table")
            }
        } catch (e: Exception) {
            Timber.e(e)
            ESLog.e(TAG, "updateFormDataToDB() ${e.localizedMessage}")
        }

        // The result is built from the response, not read back from the database, so it is
        // returned even if both inserts failed.
        val formSchemaVO = FormSchemaVO(formItemResponse.id, formItemResponse.name,
                formItemResponse.ocrSupported, formItemResponse.cameraOnlyOCR,
                "${formItemResponse.formSchema}", "${formItemResponse.formSchemaId}",
                formItemResponse.minProof, formItemResponse.maxProof)

        return Observable.fromCallable { formSchemaVO }
    }

    override fun getFormData(appId: String, formId: String, formSchemaId: String?): Maybe<List<FormSchemaVO>> {
        // A non-empty formSchemaId selects the schema-specific query. Both null and "" fall back
        // to getFormData by app and form.
        return if (!formSchemaId.isNullOrEmpty()){
            formsDao.getFormSchemaData(appId, formId, formSchemaId)
        }else{
            formsDao.getFormData(appId, formId)
        }
    }

    override fun insertSubmissionSync(dbFormSubmission: DbFormSubmission): Single<Long> {
        return formSubmissionDao.insert(dbFormSubmission)
    }

    private fun isFormLocallyAvailable(formId: String, appId: String): Single<Boolean> {
        // The count is turned into a boolean only when s == 1; for example, 2 gives false.
        return formsDao
                .formsCount(formId, appId).flatMap { s -> Single.just(s == 1) }
    }

    /**
     * Converts the server's copy of a submission into a local row. The form name comes from the
     * local forms table, not from the response.
     */
    override fun updateFormSubmission(appId: String, formSubmissionListItemResponse: FormSubmissionListItemResponse, formSubmissionTempId: String): DbFormSubmission {
        val dbFormSubmission = DbFormSubmission()
        val formName = getFormName(formSubmissionListItemResponse.formId, appId)
        dbFormSubmission.id = formSubmissionListItemResponse.id
        dbFormSubmission.appId = appId
        dbFormSubmission.formId = formSubmissionListItemResponse.formId
        dbFormSubmission.formName = formName
        // Entity and user fields are set only when the response has them; otherwise the row keeps
        // its defaults.
        if (formSubmissionListItemResponse.entity != null) {
            dbFormSubmission.entityId = formSubmissionListItemResponse.entity!!.id
            dbFormSubmission.entityName = formSubmissionListItemResponse.entity!!.name
        }
        if (formSubmissionListItemResponse.createdBy != null)
            dbFormSubmission.createdBy = AppUtil.showValueOrUnknown(
                    formSubmissionListItemResponse.createdBy!!.firstName, formSubmissionListItemResponse.createdBy!!.lastName)
        // createdOn is parsed to milliseconds with a pattern that expects a literal T between date
        // and time and a trailing literal Z. updatedOn below is copied as it arrives.
        dbFormSubmission.createdOn = TimeUtil.getTimeMillsFromDate(formSubmissionListItemResponse.createdOn, "yyyy-MM-dd'T'HH:mm:ss'Z'")
        if (formSubmissionListItemResponse.updatedBy != null)
            dbFormSubmission.updatedBy = AppUtil.showValueOrUnknown(
                    formSubmissionListItemResponse.updatedBy!!.firstName, formSubmissionListItemResponse.updatedBy!!.lastName)
        dbFormSubmission.updatedOn = formSubmissionListItemResponse.updatedOn
        // The temporary row is deleted only after the server row is inserted. If the insert
        // throws, the temporary row stays, the error is logged, and the built object is still
        // returned.
        try {
            formSubmissionDao.insert(dbFormSubmission).blockingGet()
            deleteFormSubmission(formSubmissionTempId, appId)
        } catch (e: Exception) {
            Timber.e(e)
            ESLog.e(TAG, "updateFormSubmission() ${e.localizedMessage}")
        }
        return dbFormSubmission
    }

    override fun deleteFormSubmission(formSubmissionTempId: String, appId: String) {
        formSubmissionDao.deleteFormSubmission(formSubmissionTempId, appId)
    }

    /**
     * This is a synchronous DAO lookup on the calling thread and is not part of the
     * FormListRepository interface.
     */
    fun getFormName(formId: String, appId: String): String{
        return formsDao.getFormName(formId, appId)
    }

    override fun getMediaIDs(formSubmissionTempId: String): String? {
        return syncFormSubmissionMedia.getMediaIDs(formSubmissionTempId)
    }

    override fun getProofList(formSubmissionTempId: String): List<String>? {
        return syncFormSubmissionMedia.getProofList(formSubmissionTempId)
    }

    /**
     * This method and the three after it catch and log DAO exceptions, so the caller gets no
     * signal that a media row update or delete failed.
     */
    override fun deleteFormSubmissionMedia(formSubmissionId: String) {
        try {
            syncFormSubmissionMedia.deleteFormSubmissionMedia(formSubmissionId)

        } catch (e: Exception) {
            Timber.e(e)
            ESLog.e(TAG, "deleteFormSubmissionMedia() ${e.localizedMessage}")
        }
    }

    override fun deleteFormSubmissionMedia(formSubmissionId: String, mediaPath: String) {
        try {
            syncFormSubmissionMedia.deleteFormSubmissionMedia(formSubmissionId, mediaPath)
        } catch (e: Exception) {
            Timber.e(e)
            ESLog.e(TAG, "deleteFormSubmissionMedia() ${e.localizedMessage}")
        }
    }

    override fun updateErrorFormSubmissionMedia(formSubmissionId: String, attemptCount: Int, errorCode: Int, errorMsg: String) {
        try {
            syncFormSubmissionMedia.updateErrorFormSubmissionMedia(formSubmissionId, attemptCount, errorCode, errorMsg)
        } catch (e: Exception) {
            Timber.e(e)
            ESLog.e(TAG, "updateErrorFormSubmissionMedia() ${e.localizedMessage}")
        }
    }

    override fun updateProofError(formSubmissionId: String, mediaPath: String, attemptCount: Int, errorCode: Int, errorMsg: String) {
        try {
            syncFormSubmissionMedia.updateProofError(formSubmissionId, mediaPath, attemptCount, errorCode, errorMsg)
        } catch (e: Exception) {
            Timber.e(e)
            ESLog.e(TAG, "updateProofError() ${e.localizedMessage}")
        }
    }

    override fun getFormsCount(appId: String): Single<Int> {
        return formsDao.getFormsCount(appId)
    }

    /**
     * The form name is filled in before the blocking insert. The same object is returned, modified
     * in place.
     */
    override fun insertFormSubmission(formSubmissionData: DbFormSubmission, appId: String): DbFormSubmission {
        formSubmissionData.formName = getFormName(formSubmissionData.formId, appId)
        val localFormId = formSubmissionDao.insert(formSubmissionData).blockingGet()
        // The insert result is only used for this log line; a null id is not reported.
        if (localFormId != null) {
            Timber.i("FormSubmission Updated")
        }
        return formSubmissionData
    }

    override fun getDataSetList(appId: String, datasetCode: String, dataSetRequest: DataSetRequest): Observable<List<DataSetResponse>> {
        val restAPIService = snapRetrofit.create(RestAPIService::class.java)
        return restAPIService.getDataSet(AuthUtils.getAuthToken(), appId, datasetCode, dataSetRequest)
    }

    /**
     * Here errorCode is a String, while the media error methods above take an Int.
     */
    override fun updateFormSubmissionError(formSubmissionTempId: String, errorCode: String, errorMessage: String) {
        formSubmissionDao.updateFormSubmissionError(formSubmissionTempId, errorCode, errorMessage)
    }

    override fun updateProofStatus(formSubmissionId: String, mediaPath: String) {
        formSubmissionDao.updateProofStatus(formSubmissionId, mediaPath)
    }

    /**
     * Passes only the submission id to the DAO's updateFormSubmissionData; what changes is decided
     * by that query.
     */
    override fun deleteFormSubmissionData(formSubmissionId: String) {
        formSubmissionDao.updateFormSubmissionData(formSubmissionId)
    }

    /**
     * Uses the mapi client with the auth token and the caller's query string, like getEntityList,
     * but returns the parsed body without a Response wrapper.
     */
    override fun getMaterialList(queryString: String): Observable<MaterialListResponse> {
        val snaptRestAPIService = mapiRetrofit.create(RestAPIService::class.java)
        return snaptRestAPIService.getMaterials(AuthUtils.getAuthToken(), queryString)
    }

}
