/*
 * Declares the form-list use cases: counting and listing stored forms, syncing form lists and
 * schemas from the service into the database, posting submissions, and tracking media and proof
 * state and errors. Methods mix reactive results (Single, Observable, Maybe, LiveData) with plain
 * blocking returns and Unit-returning calls, so callers pick the thread for each method.
 */
package com.solrania.snapshot.form.domain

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

interface FormListInteractor {
    fun getFormsCount(appId: String): Single<Int>
    /**
     * Overloaded: this form takes only the submission id, while the next also narrows by media
     * path.
     */
    fun deleteFormSubmissionMedia(formSubmissionId: String)
    fun deleteFormSubmissionMedia(formSubmissionId: String, mediaPath: String)
    fun deleteFormSubmission(formSubmissionTempId: String, appId: String)
    /**
     * Declared non-null; the implementation turns a missing repository value into an empty string.
     */
    fun getMediaIDs(formSubmissionTempId: String): String
    /**
     * Never null; an absent list comes back empty.
     */
    fun getProofList(formSubmissionTempId: String): List<String>
    /**
     * Returns the DbFormSubmission directly rather than as a stream, so the caller's thread waits
     * for the repository.
     */
    fun updateFormSubmission(
        appId: String,
        formSubmissionListItemResponse: FormSubmissionListItemResponse,
        formSubmissionTempId: String
    ): DbFormSubmission

    fun insertSubmissionSync(dbFormSubmission: DbFormSubmission): Single<Long>
    fun postFormSubmission(
        appId: String,
        submissionRequest: FormSubmissionRequest
    ): Observable<FormSubmissionListItemResponse>

    fun getMedia(appId: String, mediaId: String, formSubmissionId: String): Single<Response<ResponseBody>>
    /**
     * The Maybe may complete with no value, which callers must handle apart from an error;
     * formSchemaId may be null.
     */
    fun getFormData(appId: String, formId: String, formSchemaId: String?): Maybe<List<FormSchemaVO>>
    fun getEntityList(queryString: String): Observable<Response<EntityListResponse>>
    /**
     * Returns Unit, so callers get no completion signal beyond the call returning or throwing.
     */
    fun updateProofStatus(formSubmissionId: String, mediaPath: String)
    fun updateErrorFormSubmissionMedia(
        formSubmissionId: String,
        attemptCount: Int,
        errorCode: Int,
        errorMsg: String
    )

    fun deleteFormListToDB(appId: String): List<String>
    /**
     * Results arrive through LiveData, so observers receive them on the main thread, tied to a
     * lifecycle.
     */
    fun getDBFormList(appId: String, status: String): LiveData<List<DbForm>>
    fun insertFormListToDB(formList: List<DbForm>): Observable<Boolean>
    /**
     * ifModifiedSince is nullable, so callers may omit it.
     */
    fun getSvcFormList(appId: String, ifModifiedSince: String?): Observable<FormListResponse>
    fun getSvcFormData(
        appId: String,
        formId: String,
        formSchemaId: String?
    ): Observable<FormListItemResponse>

    /**
     * Unlike getSvcFormData and getFormData, formSchemaId is non-null here.
     */
    fun updateFormDataToDB(
        appId: String,
        formId: String,
        formSchemaId: String,
        formItemResponse: FormListItemResponse
    ): Observable<FormSchemaVO>

    fun updateProofError(
        formSubmissionId: String,
        mediaPath: String,
        attemptCount: Int,
        errorCode: Int,
        errorMsg: String
    )

    /**
     * Synchronous like updateFormSubmission, returning a DbFormSubmission directly.
     */
    fun insertFormSubmission(formSubmissionData: DbFormSubmission, appId: String): DbFormSubmission
    fun getDataSetList(
        appId: String,
        datasetCode: String,
        dataSetRequest: DataSetRequest
    ): Observable<List<DataSetResponse>>

    /**
     * The error code is a String here, whereas the media and proof error methods take an Int.
     */
    fun updateFormSubmissionError(formSubmissionTempId: String, errorCode: String, errorMessage: String)
    fun deleteFormSubmissionData(formSubmissionId: String)
    fun getMaterialList(queryString: String): Observable<MaterialListResponse>
}
