/*
 * Implements the interactor by forwarding every call unchanged to the single
 * FormSubmissionListRepository it is built with, and keeps no state of its own. Each method
 * returns the repository's stream or LiveData as-is, so threading, subscription and error handling
 * are left to whoever subscribes. Arguments pass through in their declared order. Only
 * insertFormSubmissionListToDB maps to a repository method with a different name,
 * insertFormListToDB.
 */
package com.solrania.snapshot.form.domain

import androidx.lifecycle.LiveData

import com.solrania.snapshot.common.model.EntityListResponse
import com.solrania.snapshot.data.DbForm
import com.solrania.snapshot.data.DbFormSubmission
import com.solrania.snapshot.data.DbSyncFormSubmissionMedia
import com.solrania.snapshot.form.model.FormSubmissionListVO
import com.solrania.snapshot.form.model.response.FormSubmissionDetailsResponse
import com.solrania.snapshot.form.model.response.FormSubmissionListItemResponse
import com.solrania.snapshot.form.model.response.FormSubmissionListResponse
import com.solrania.snapshot.form.repository.FormSubmissionListRepository

import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

import retrofit2.Response

/**
 * All behavior comes from this repository, so replacing it changes the result of every method
 * below.
 */
class FormSubmissionListInteractorImpl(
    private val formSubmissionListRepository: FormSubmissionListRepository
) : FormSubmissionListInteractor {

    override fun getFormSubmissionSyncDB(appId: String): Single<MutableList<FormSubmissionListVO>> {
        return formSubmissionListRepository.getFormSubmissionSyncDB(appId)
    }

    override fun getFormSubmissionData(appId: String, formSubmissionId: String): Single<FormSubmissionListVO> {
        return formSubmissionListRepository.getFormSubmissionData(appId, formSubmissionId)
    }

    override fun updateFormSubmissionDetailsToDB(
        appId: String,
        formSubmissionId: String,
        formSubmissionDetailsResponse: FormSubmissionDetailsResponse
    ): Single<FormSubmissionListVO> {
        return formSubmissionListRepository.updateFormSubmissionDetailsToDB(
            appId, formSubmissionId, formSubmissionDetailsResponse
        )
    }

    override fun getFormSubmissionDetails(
        appId: String,
        formSubmissionId: String
    ): Observable<FormSubmissionDetailsResponse> {
        return formSubmissionListRepository.getFormSubmissionDetails(appId, formSubmissionId)
    }

    /**
     * createdBy, lastDownloadTime, sort and updatedTo are all String?, so a mistake in their order
     * here would still compile and would silently send the wrong filter values.
     */
    override fun getSvcFormSubmissionList(
        appId: String,
        createdBy: String?,
        pageNo: Int,
        size: Int,
        lastDownloadTime: String?,
        sort: String?,
        updatedTo: String?
    ): Observable<FormSubmissionListResponse> {
        return formSubmissionListRepository.getSvcFormSubmissionList(
            appId, createdBy, pageNo, size, lastDownloadTime, sort, updatedTo
        )
    }

    /**
     * Delegates to insertFormListToDB and returns nothing, so the caller has no stream to follow
     * completion or failure.
     */
    override fun insertFormSubmissionListToDB(formSubmissionListItem: List<FormSubmissionListItemResponse>, appId: String) {
        formSubmissionListRepository.insertFormListToDB(formSubmissionListItem, appId)
    }

    /**
     * Hands back the repository's LiveData object directly, and observers attach to it as they
     * would to any LiveData.
     */
    override fun getDBFormSubmissionList(appId: String): LiveData<List<DbFormSubmission>> {
        return formSubmissionListRepository.getDBFormSubmissionList(appId)
    }

    override fun getOfflineFormSubmissionList(appId: String): Maybe<MutableList<FormSubmissionListVO>> {
        return formSubmissionListRepository.getOfflineFormSubmissionList(appId)
    }

    override fun getTotalRowsFormSubmission(appId: String): Flowable<Int> {
        return formSubmissionListRepository.getTotalRowsFormSubmission(appId)
    }

    override fun getDBFormTypeList(appId: String, queryString : String): Flowable<List<DbForm>> {
        return formSubmissionListRepository.getDBFormTypeList(appId , queryString)
    }

    override fun getEntityList(appId: String, queryString: String): Observable<Response<EntityListResponse>> {
        return formSubmissionListRepository.getEntityList(appId, queryString)
    }

    /**
     * All eight arguments are forwarded in declaration order, and five of them are String?, so any
     * reordering must match the repository signature exactly or filters get swapped without a
     * compile error.
     */
    override fun getFilterFormSubmissionList(
        appId: String, pageNo: Int, size: Int, createdBy: String?,
        createdFrom: String?, createdTo: String?, formId: String?, entityId: String?
    ): Observable<FormSubmissionListResponse> {
        return formSubmissionListRepository.getFilterFormSubmissionList(appId, pageNo, size, createdBy,
                createdFrom, createdTo, formId, entityId)
    }

    override fun getMediaIDs(formSubmissionId: String): Maybe<MutableList<DbSyncFormSubmissionMedia>> {
        return formSubmissionListRepository.getMediaIDs(formSubmissionId)
    }

    /**
     * Uses a different repository method from getMediaIDs, and both return a Maybe that may
     * complete empty when no media rows exist.
     */
    override fun getSyncMediaIDs(formSubmissionId: String): Maybe<List<DbSyncFormSubmissionMedia>> {
        return formSubmissionListRepository.getSyncMediaIDs(formSubmissionId)
    }

}
