/*
 * Declares the operations for reading, paging, filtering and storing form submissions and their
 * media, returning RxJava types plus one LiveData so each caller chooses how to observe results.
 * The paged list calls take pageNo and size, and the filter call also narrows results by creator,
 * created range, form and entity through nullable, optional arguments. Each return type sets the
 * expected emissions: Single gives one value or an error, Maybe may complete with no value, and
 * Flowable and LiveData may emit more than once.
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

import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

import retrofit2.Response

interface FormSubmissionListInteractor {

    fun getSvcFormSubmissionList(
        appId: String,
        createdBy: String?,
        pageNo: Int,
        size: Int,
        lastDownloadTime: String?,
        sort: String?,
        updatedTo: String?
    ): Observable<FormSubmissionListResponse>


    fun getTotalRowsFormSubmission(appId: String): Flowable<Int>


    fun getDBFormTypeList(appId: String, queryString: String): Flowable<List<DbForm>>

    /**
     * Returns a Single, so a result is required, whereas getOfflineFormSubmissionList returns a
     * Maybe that may complete without a list.
     */
    fun getFormSubmissionSyncDB(appId: String): Single<MutableList<FormSubmissionListVO>>

    fun getDBFormSubmissionList(appId: String): LiveData<List<DbFormSubmission>>

    fun getOfflineFormSubmissionList(appId: String): Maybe<MutableList<FormSubmissionListVO>>

    fun getFormSubmissionDetails(appId: String, formSubmissionId: String): Observable<FormSubmissionDetailsResponse>

    fun updateFormSubmissionDetailsToDB(
        appId: String,
        formSubmissionId: String,
        formSubmissionDetailsResponse: FormSubmissionDetailsResponse
    ): Single<FormSubmissionListVO>

    fun getFormSubmissionData(appId: String, formSubmissionId: String): Single<FormSubmissionListVO>

    /**
     * The result is wrapped in a Retrofit Response, so callers get the HTTP status and must check
     * for success themselves rather than relying on the error path.
     */
    fun getEntityList(appId: String, queryString: String): Observable<Response<EntityListResponse>>


    /**
     * Returns nothing, so unlike the other members it gives callers no stream to observe
     * completion or errors on.
     */
    fun insertFormSubmissionListToDB(
        formSubmissionListItem: List<FormSubmissionListItemResponse>,
        appId: String
    )

    fun getMediaIDs(formSubmissionId: String): Maybe<MutableList<DbSyncFormSubmissionMedia>>


    fun getFilterFormSubmissionList(
        appId: String,
        pageNo: Int,
        size: Int,
        createdBy: String?,
        createdFrom: String?,
        createdTo: String?,
        formId: String?,
        entityId: String?
    ): Observable<FormSubmissionListResponse>

    /**
     * Differs from getMediaIDs in calling a different repository query and in returning a
     * read-only list instead of a mutable one.
     */
    fun getSyncMediaIDs(formSubmissionId: String): Maybe<List<DbSyncFormSubmissionMedia>>
}
