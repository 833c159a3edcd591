/*
 * Declares the data operations for form submissions, split by return type: the Observable methods
 * reach the server, while the Maybe, Single, Flowable and LiveData methods read or write the local
 * database. Server pages can be stored with insertFormListToDB and then seen through
 * getDBFormSubmissionList. Details fetched for one submission are written back with
 * updateFormSubmissionDetailsToDB, which returns the refreshed row.
 */
package com.solrania.snapshot.form.repository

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

interface FormSubmissionListRepository {
    fun getFormSubmissionDetails(appId: String, formSubmissionId: String): Observable<FormSubmissionDetailsResponse>

    /**
     * A Maybe can complete without emitting.
     */
    fun getMediaIDs(formSubmissionId: String): Maybe<MutableList<DbSyncFormSubmissionMedia>>

    /**
     * Uses the same key as getMediaIDs but returns a read-only List; the implementation sends each
     * of the two methods to its own DAO query.
     */
    fun getSyncMediaIDs(formSubmissionId: String): Maybe<List<DbSyncFormSubmissionMedia>>

    /**
     * The nullable arguments may be null; the implementation sends them as the download-time, sort
     * and updated-to values and leaves the other filters null.
     */
    fun getSvcFormSubmissionList(appId: String, createdBy: String?, pageNo: Int,
                                 size: Int, lastDownloadTime: String?, sort: String?,
                                 updatedTo: String?): Observable<FormSubmissionListResponse>

    /**
     * This method is not wrapped in a reactive type, so the write runs on the calling thread
     * before it returns.
     */
    fun insertFormListToDB(formSubmissionListItem: List<FormSubmissionListItemResponse>, appId: String)

    fun getDBFormSubmissionList(appId: String): LiveData<List<DbFormSubmission>>

    fun getTotalRowsFormSubmission(appId: String): Flowable<Int>

    fun getOfflineFormSubmissionList(appId: String): Maybe<MutableList<FormSubmissionListVO>>

    fun getDBFormTypeList(appId: String, queryString: String): Flowable<List<DbForm>>

    fun getEntityList(appId: String, queryString: String): Observable<Response<EntityListResponse>>

    fun getFilterFormSubmissionList(appId: String, pageNo: Int, size: Int, createdBy: String?,
                                    createdFrom: String?, createdTo: String?, formId: String?, entityId: String?): Observable<FormSubmissionListResponse>

    /**
     * Writes the details first, then returns a Single that reads the stored row back for the same
     * appId and formSubmissionId.
     */
    fun updateFormSubmissionDetailsToDB(appId: String, formSubmissionId: String, formSubmissionDetailsResponse: FormSubmissionDetailsResponse): Single<FormSubmissionListVO>

    fun getFormSubmissionData(appId: String, formSubmissionId: String): Single<FormSubmissionListVO>

    fun getFormSubmissionSyncDB(appId: String): Single<MutableList<FormSubmissionListVO>>
}
