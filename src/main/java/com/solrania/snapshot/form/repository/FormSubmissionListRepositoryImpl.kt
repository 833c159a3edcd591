/*
 * Implements the form-submission repository. Server requests go through one of two Retrofit
 * instances, and local queries go through the form and submission DAOs of the shared database.
 * Each network method builds a RestAPIService and attaches the current auth token, while the
 * database methods pass on the DAO's result unchanged. insertFormListToDB turns server list items
 * into DbFormSubmission rows. updateFormSubmissionDetailsToDB does its write at call time, before
 * the returned Single is subscribed.
 */
package com.solrania.snapshot.form.repository

import androidx.lifecycle.LiveData

import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.common.AppUtil
import com.solrania.snapshot.common.AuthUtils
import com.solrania.snapshot.common.TimeUtils
import com.solrania.snapshot.common.model.EntityListResponse
import com.solrania.snapshot.data.AppDatabase
import com.solrania.snapshot.data.DbForm
import com.solrania.snapshot.data.DbFormSubmission
import com.solrania.snapshot.data.DbSyncFormSubmissionMedia
import com.solrania.snapshot.data.FormSubmissionDao
import com.solrania.snapshot.data.FormsDao
import com.solrania.snapshot.form.model.FormSubmissionListVO
import com.solrania.snapshot.form.model.response.FormSubmissionDetailsResponse
import com.solrania.snapshot.form.model.response.FormSubmissionListItemResponse
import com.solrania.snapshot.form.model.response.FormSubmissionListResponse
import com.solrania.snapshot.network.RemoteRepository
import com.solrania.snapshot.network.RestAPIService

import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

import retrofit2.Response
import retrofit2.Retrofit

class FormSubmissionListRepositoryImpl : RemoteRepository(), FormSubmissionListRepository {
    private val snapshotRetrofit: Retrofit
    private val mapiRetrofit: Retrofit
    /**
     * Taken from the application singleton at construction, as are both DAOs below, so
     * MyApplication.get() must already hold a database when this class is created.
     */
    private var appDatabase: AppDatabase = MyApplication.get().database
    private var formSubmissionDao: FormSubmissionDao = appDatabase.formSubmissionDao()
    private var formsDao: FormsDao = appDatabase.formsDao()

    /**
     * Entity-list calls go through mapiRetrofit, and every submission call goes through
     * snapshotRetrofit.
     */
    init {
        snapshotRetrofit = MyApplication.get().snapshotRetrofit
        mapiRetrofit = MyApplication.get().mapiRetrofit
    }

    override fun getSvcFormSubmissionList(appId: String, createdBy: String?, pageNo: Int,
                                          size: Int, lastDownloadTime: String?, sort: String?,
                                          updatedTo: String?): Observable<FormSubmissionListResponse> {
        // A new service proxy is created on every call. The four filter slots between createdBy
        // and updatedTo are sent as null, so this request is shaped only by appId, paging,
        // createdBy, lastDownloadTime, updatedTo and sort.
        val restAPIService = snapshotRetrofit.create(RestAPIService::class.java)
        return restAPIService.getFormSubmissionList(AuthUtils.getAuthToken(), lastDownloadTime, appId,
                pageNo, size, createdBy, null, null,
                null, null, updatedTo, sort)
    }

    override fun insertFormListToDB(formSubmissionListItem: List<FormSubmissionListItemResponse>,
                                    appId: String) {
        // Every row is built in memory before a single DAO insert, so a failure while mapping
        // leaves the table untouched.
        val list = ArrayList<DbFormSubmission>()
        formSubmissionListItem.forEach {
            val dbFormSubmission = DbFormSubmission()
            dbFormSubmission.id = it.id
            dbFormSubmission.appId = appId
            dbFormSubmission.formId = it.formId
            dbFormSubmission.formName = it.formName
            // When the item has no entity, entityId and entityName keep whatever value
            // DbFormSubmission starts with; the same holds for createdBy and updatedBy below.
            if (it.entity != null) {
                dbFormSubmission.entityId = it.entity!!.id
                dbFormSubmission.entityName = it.entity!!.name
            }
            if (it.createdBy != null) {
                // AppUtil.showValueOrUnknown combines the creator's first and last name into one
                // display string.
                dbFormSubmission.createdBy = AppUtil.showValueOrUnknown(it.createdBy!!.firstName, it.createdBy!!.lastName)
            }
            // createdOn is converted to milliseconds, while updatedOn is stored exactly as the
            // response gives it.
            dbFormSubmission.createdOn = TimeUtils.getMillis(it.createdOn)
            if (it.updatedBy != null) {
                dbFormSubmission.updatedBy = AppUtil.showValueOrUnknown(it.updatedBy!!.firstName, it.updatedBy!!.lastName)
            }
            dbFormSubmission.updatedOn = it.updatedOn
            list.add(dbFormSubmission)
        }
        // An empty input list makes no DAO call at all.
        if(list.isNotEmpty()){
            formSubmissionDao.insert(list)
        }
    }

    override fun getDBFormSubmissionList(appId: String): LiveData<List<DbFormSubmission>> {
        return getFormSubmissionList(appId)
    }

    override fun getTotalRowsFormSubmission(appId: String): Flowable<Int> {
        return getDBTotalRowsFormSubmission(appId)
    }

    override fun getOfflineFormSubmissionList(appId: String): Maybe<MutableList<FormSubmissionListVO>> {
        return formSubmissionDao.getOfflineFormSubmission(appId)
    }

    override fun getDBFormTypeList(appId: String, queryString: String): Flowable<List<DbForm>> {
        return getFormList(appId, queryString)
    }

    /**
     * Uses mapiRetrofit, not snapshotRetrofit, and sends only the token and the query string.
     */
    override fun getEntityList(appId: String, queryString: String): Observable<Response<EntityListResponse>> {
        val restAPIService = mapiRetrofit.create(RestAPIService::class.java)
        return restAPIService.getEntities(AuthUtils.getAuthToken(), queryString)
    }

    override fun getFilterFormSubmissionList(appId: String, pageNo: Int, size: Int,
                                             createdBy: String?, createdFrom: String?,
                                             createdTo: String?, formId: String?,
                                             entityId: String?): Observable<FormSubmissionListResponse> {
        val restAPIService = snapshotRetrofit.create(RestAPIService::class.java)
        // This is the reverse of getSvcFormSubmissionList: lastDownloadTime, updatedTo and sort go
        // out as null, and the four filter slots carry createdFrom, createdTo, formId and
        // entityId.
        return restAPIService.getFormSubmissionList(AuthUtils.getAuthToken(), null, appId, pageNo, size, createdBy, createdFrom, createdTo, formId, entityId, null, null)
    }


    override fun updateFormSubmissionDetailsToDB(appId: String, formSubmissionId: String, formSubmissionDetailsResponse: FormSubmissionDetailsResponse): Single<FormSubmissionListVO> {
        // Runs the update at once on the calling thread and ignores its Int result, storing
        // formRecord as its toString() text. The returned Single then reads the same row again, so
        // subscribers see the data just written.
        updateFormData(appId, formSubmissionId, formSubmissionDetailsResponse.formId , formSubmissionDetailsResponse.formRecord.toString())
        return getFormSubmissionData(appId, formSubmissionId)
    }

    override fun getFormSubmissionDetails(appId: String, formSubmissionId: String): Observable<FormSubmissionDetailsResponse> {
        val restAPIService = snapshotRetrofit.create(RestAPIService::class.java)
        return restAPIService.getFormSubmissionDetails(AuthUtils.getAuthToken(), appId, formSubmissionId)
    }


    /**
     * These public helpers are what the interface overrides call, and each returns the DAO's
     * result unchanged.
     */
    fun getFormSubmissionList(appId: String): LiveData<List<DbFormSubmission>> {
        return formSubmissionDao.getFormSubmission(appId)
    }

    fun getDBTotalRowsFormSubmission(appId: String): Flowable<Int> {
        return formSubmissionDao.getTotalRowsFormSubmission(appId)
    }

    fun getFormList(appId: String, queryString: String): Flowable<List<DbForm>> {
        return formsDao.searchForms(appId, queryString)
    }
    /**
     * Returns the DAO's Int result for the submission that matches both appId and
     * formSubmissionId.
     */
    fun updateFormData(appId:String, formSubmissionId: String, formId: String, formRecord: String): Int{
        return formSubmissionDao.updateSubmissionForms(appId, formSubmissionId, formId, formRecord)
    }

    override fun getFormSubmissionData(appId: String, formSubmissionId: String): Single<FormSubmissionListVO> {
        return formSubmissionDao.getFormSubmissionData(appId, formSubmissionId)
    }

    override fun getFormSubmissionSyncDB(appId: String): Single<MutableList<FormSubmissionListVO>>{
        return formSubmissionDao.getFormSubmissionSyncDB(appId)
    }

    /**
     * Both media lookups are keyed only by formSubmissionId; they differ in the DAO query they
     * call and in whether the list can be changed.
     */
    override fun getMediaIDs(formSubmissionId: String): Maybe<MutableList<DbSyncFormSubmissionMedia>>{
        return formSubmissionDao.getMediaIDs(formSubmissionId)
    }

    override fun getSyncMediaIDs(formSubmissionId: String): Maybe<List<DbSyncFormSubmissionMedia>> {
        return formSubmissionDao.getSyncMediaIDs(formSubmissionId)
    }
}
