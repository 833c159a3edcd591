/*
 * Domain layer for form lists, submissions and media that forwards every call to one injected
 * FormListRepository. No method adds threading, caching or error handling, so callers see exactly
 * the repository's reactive types, blocking behaviour and failures. Two methods add logic:
 * getMediaIDs and getProofList replace a null repository result with an empty value, which keeps
 * the interface's non-null return types.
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
import com.solrania.snapshot.form.repository.FormListRepository

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * The repository is the sole collaborator and cannot be replaced after construction.
 */
class FormListInteractorImpl(private val formListRepository: FormListRepository) :
    FormListInteractor {
    /**
     * The count for the given appId comes from the repository unchanged.
     */
    override fun getFormsCount(appId: String): Single<Int> {
       return formListRepository.getFormsCount(appId)
    }
    /**
     * This overload forwards only the submission id; the two-argument version below also passes a
     * media path.
     */
    override fun deleteFormSubmissionMedia(formSubmissionId: String) {
        formListRepository.deleteFormSubmissionMedia(formSubmissionId)
    }

    override fun deleteFormSubmissionMedia(formSubmissionId: String, mediaPath: String) {
        formListRepository.deleteFormSubmissionMedia(formSubmissionId, mediaPath)
    }

    /**
     * Arguments keep the same order, temp id then appId, so swapping them would address a
     * different record.
     */
    override fun deleteFormSubmission(formSubmissionTempId: String, appId: String) {
        formListRepository.deleteFormSubmission(formSubmissionTempId, appId)
    }

    /**
     * If the repository yields null for this temp id, the caller receives an empty string rather
     * than null.
     */
    override fun getMediaIDs(formSubmissionTempId: String): String {
        return formListRepository.getMediaIDs(formSubmissionTempId) ?: ""
    }

    /**
     * A null from the repository becomes emptyList(), so callers can iterate without a null check.
     */
    override fun getProofList(formSubmissionTempId: String): List<String> {
        return formListRepository.getProofList(formSubmissionTempId) ?: emptyList()
    }

    /**
     * Blocking call; the DbFormSubmission built by the repository is returned as is.
     */
    override fun updateFormSubmission(
        appId: String,
        formSubmissionListItemResponse: FormSubmissionListItemResponse,
        formSubmissionTempId: String
    ): DbFormSubmission {
        return formListRepository.updateFormSubmission(
            appId,
            formSubmissionListItemResponse,
            formSubmissionTempId
        )
    }

    /**
     * Returns the repository's Single<Long> for the inserted sync record.
     */
    override fun insertSubmissionSync(dbFormSubmission: DbFormSubmission): Single<Long> {
        return formListRepository.insertSubmissionSync(dbFormSubmission)
    }

    /**
     * The Observable of server responses is returned untouched, so subscribers decide on retries
     * and threading.
     */
    override fun postFormSubmission(
        appId: String,
        submissionRequest: FormSubmissionRequest
    ): Observable<FormSubmissionListItemResponse> {
        return formListRepository.postFormSubmission(appId, submissionRequest)
    }

    /**
     * A raw ResponseBody is returned, which the caller must read and close.
     */
    override fun getMedia(
        appId: String,
        mediaId: String,
        formSubmissionId: String
    ): Single<Response<ResponseBody>> {
        return formListRepository.getMedia(appId, mediaId, formSubmissionId)
    }

    /**
     * If the repository's Maybe completes empty, the caller gets that empty completion too.
     */
    override fun getFormData(
        appId: String,
        formId: String,
        formSchemaId: String?
    ): Maybe<List<FormSchemaVO>> {
        return formListRepository.getFormData(appId, formId, formSchemaId)
    }

    /**
     * Keeps the Response wrapper, so callers can read the status code and headers alongside the
     * body.
     */
    override fun getEntityList(queryString: String): Observable<Response<EntityListResponse>> {
        return formListRepository.getEntityList(queryString)
    }

    /**
     * The list of strings from the repository's delete is returned directly.
     */
    override fun deleteFormListToDB(appId: String): List<String> {
        return formListRepository.deleteFormListToDB(appId)
    }

    /**
     * status is passed through unchecked, and the LiveData returned is the repository's own
     * instance.
     */
    override fun getDBFormList(appId: String, status: String): LiveData<List<DbForm>> {
        return formListRepository.getDBFormList(appId, status)
    }
    /**
     * The Boolean result of the insert comes from the repository and is not checked here.
     */
    override fun insertFormListToDB(formList: List<DbForm>): Observable<Boolean> {
        return formListRepository.insertFormListToDB(formList)
    }
    /**
     * A null ifModifiedSince is forwarded as null, not replaced with a default.
     */
    override fun getSvcFormList(appId: String, ifModifiedSince: String?): Observable<FormListResponse> {
        return formListRepository.getSvcFormList(appId, ifModifiedSince)
    }

    /**
     * The nullable formSchemaId is forwarded as is.
     */
    override fun getSvcFormData(appId: String, formId: String, formSchemaId: String?): Observable<FormListItemResponse> {
        return formListRepository.getSvcFormData(appId, formId, formSchemaId)
    }


    /**
     * Accepts a FormListItemResponse of the kind getSvcFormData emits, together with its ids, and
     * emits the repository's resulting FormSchemaVO.
     */
    override fun updateFormDataToDB(
        appId: String,
        formId: String,
        formSchemaId: String,
        formItemResponse: FormListItemResponse
    ): Observable<FormSchemaVO> {
        return formListRepository.updateFormDataToDB(appId, formId, formSchemaId, formItemResponse)
    }

    /**
     * Records a failure for the whole submission's media; the attempt count and error code are
     * forwarded without bounds checks.
     */
    override fun updateErrorFormSubmissionMedia(
        formSubmissionId: String,
        attemptCount: Int,
        errorCode: Int,
        errorMsg: String
    ) {
        formListRepository.updateErrorFormSubmissionMedia(
            formSubmissionId,
            attemptCount,
            errorCode,
            errorMsg
        )
    }

    /**
     * Like updateErrorFormSubmissionMedia, but scoped to one media path within the submission.
     */
    override fun updateProofError(
        formSubmissionId: String,
        mediaPath: String,
        attemptCount: Int,
        errorCode: Int,
        errorMsg: String
    ) {
        formListRepository.updateProofError(
            formSubmissionId,
            mediaPath,
            attemptCount,
            errorCode,
            errorMsg
        )
    }

    /**
     * Blocking; its argument order puts the data before appId, the reverse of most methods here.
     */
    override fun insertFormSubmission(formSubmissionData: DbFormSubmission, appId: String): DbFormSubmission {
       return formListRepository.insertFormSubmission(formSubmissionData, appId)
    }

    /**
     * datasetCode and the request are forwarded together; any filtering happens in the repository.
     */
    override fun getDataSetList(
        appId: String,
        datasetCode: String,
        dataSetRequest: DataSetRequest
    ): Observable<List<DataSetResponse>> {
        return formListRepository.getDataSetList(appId, datasetCode, dataSetRequest)
    }

    /**
     * The String error code and message are forwarded unchanged.
     */
    override fun updateFormSubmissionError(
        formSubmissionTempId: String,
        errorCode: String,
        errorMessage: String
    ) {
        formListRepository.updateFormSubmissionError(formSubmissionTempId, errorCode, errorMessage)
    }

    /**
     * Counterpart to updateProofError for one media path; the status value itself is chosen in the
     * repository.
     */
    override fun updateProofStatus(formSubmissionId: String, mediaPath: String) {
        formListRepository.updateProofStatus(formSubmissionId, mediaPath)
    }

    /**
     * Takes only the submission id, whereas deleteFormSubmission also needs appId.
     */
    override fun deleteFormSubmissionData(formSubmissionId: String) {
        formListRepository.deleteFormSubmissionData(formSubmissionId)
    }

    /**
     * queryString is passed to the repository unchanged.
     */
    override fun getMaterialList(queryString: String): Observable<MaterialListResponse> {
        return formListRepository.getMaterialList(queryString)
    }
}
