/*
 * Declares the data operations for forms and their submissions. These cover cached forms in the
 * local database, form lists and schemas from the service, entity, material and dataset lookups,
 * media download, and submission creation, storage, deletion and error tracking. Local reads
 * return LiveData or RxJava types, and network calls return RxJava streams. Several submission and
 * media methods return plain values or Unit instead, so their work finishes before they return.
 */
package com.solrania.snapshot.form.repository

import androidx.lifecycle.LiveData

import com.solrania.snapshot.common.model.EntityListResponse
import com.solrania.snapshot.data.DbForm
import com.solrania.snapshot.data.DbFormSubmission
import com.solrania.snapshot.form.model.FormSchemaVO
import com.solrania.snapshot.form.model.request.DataSetRequest
import com.solrania.snapshot.form.model.request.FormSubmissionRequest
import com.solrania.snapshot.form.model.response.DataSetResponse
import com.solrania.snapshot.form.model.response.FormListItemResponse
import com.solrania.snapshot.form.model.response.FormListResponse
import com.solrania.snapshot.form.model.response.FormSubmissionListItemResponse
import com.solrania.snapshot.form.model.response.MaterialListResponse

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

import okhttp3.ResponseBody

import retrofit2.Response

interface FormListRepository {
    /**
     * Returns LiveData, so callers observe the stored forms for the app and status rather than
     * receiving one snapshot.
     */
    fun getDBFormList(appId: String, status: String): LiveData<List<DbForm>>

    fun deleteFormListToDB(appId: String): List<String>

    fun insertFormListToDB(formList: List<DbForm>): Observable<Boolean>

    fun getSvcFormList(appId: String, ifModifiedSince: String?): Observable<FormListResponse>

    fun getSvcFormData(
        appId: String,
        formId: String,
        formSchemaId: String?
    ): Observable<FormListItemResponse>

    /**
     * Returns a Maybe, which can complete without a value as well as emit a list.
     */
    fun getFormData(appId: String, formId: String, formSchemaId: String?): Maybe<List<FormSchemaVO>>

    /**
     * Unlike the two fetch methods, this one requires a non-null formSchemaId. It emits a single
     * schema value rather than a list.
     */
    fun updateFormDataToDB(
        appId: String,
        formId: String,
        formSchemaId: String,
        formItemResponse: FormListItemResponse
    ): Observable<FormSchemaVO>

    /**
     * Returns the raw Retrofit Response, so the caller must check the status code and body itself.
     * HTTP errors do not arrive as stream errors.
     */
    fun getEntityList(queryString: String): Observable<Response<EntityListResponse>>

    fun getMaterialList(queryString: String): Observable<MaterialListResponse>

    fun getDataSetList(
        appId: String,
        datasetCode: String,
        dataSetRequest: DataSetRequest
    ): Observable<List<DataSetResponse>>

    /**
     * Also returns the raw Response, here wrapping an unparsed ResponseBody for the media bytes.
     */
    fun getMedia(appId: String, mediaId: String, formSubmissionId: String): Single<Response<ResponseBody>>
    fun postFormSubmission(appId: String, submissionRequest: FormSubmissionRequest): Observable<FormSubmissionListItemResponse>
    /**
     * Takes the service reply together with the temporary id the submission was known by. It
     * returns a DbFormSubmission synchronously.
     */
    fun updateFormSubmission(appId: String, formSubmissionListItemResponse: FormSubmissionListItemResponse, formSubmissionTempId: String): DbFormSubmission
    fun insertFormSubmission(formSubmissionData: DbFormSubmission, appId: String): DbFormSubmission
    /**
     * This list and the value from getMediaIDs are keyed by the temporary submission id; either
     * is null when nothing is stored for it.
     */
    fun getProofList(formSubmissionTempId: String): List<String>?
    fun getMediaIDs(formSubmissionTempId: String): String?
    fun getFormsCount(appId:String): Single<Int>

    fun deleteFormSubmission(formSubmissionTempId: String,appId: String)
    /**
     * These two overloads differ in scope: one takes a single media path of the submission, and
     * the other takes only the submission id.
     */
    fun deleteFormSubmissionMedia(formSubmissionId: String,mediaPath: String)
    fun deleteFormSubmissionMedia(formSubmissionId: String)

    fun deleteFormSubmissionData(formSubmissionId: String)


    fun insertSubmissionSync(dbFormSubmission: DbFormSubmission): Single<Long>

    fun updateProofStatus(formSubmissionId : String,mediaPath: String)
    /**
     * updateProofError and updateErrorFormSubmissionMedia take the same attempt count, numeric
     * error code and message. The first targets one media path, and the second takes only the
     * submission id.
     */
    fun updateProofError(formSubmissionId: String, mediaPath: String,
                         attemptCount : Int,errorCode : Int,errorMsg : String)
    fun updateErrorFormSubmissionMedia(formSubmissionId : String,attemptCount : Int,errorCode : Int,errorMsg : String)
    /**
     * Unlike the media error methods, this takes a string error code and is keyed by the temporary
     * submission id.
     */
    fun updateFormSubmissionError(formSubmissionTempId : String,errorCode : String,errorMessage : String)
}
