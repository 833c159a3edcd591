/*
 * Builds a submission list from local rows and server pages and posts it for display, and also
 * loads one submission's form schema, form data and media. fetchFormSubmissionList chooses a
 * source from the page number, the submission type and the network state. Local synced or offline
 * rows are read first, sorted newest first, and then merged with a server page in
 * applyFormSchedulers, which drops duplicates by submission id and stores the signed-in user's new
 * rows. Opening a submission starts in fetchFormSchemaDataDetails, which finds the schema in the
 * database or on the server; for synced submissions it then reads stored form data, falls back to
 * the server, and finally falls back to stored media rows. Results reach the UI through the
 * MutableLiveData fields, each subscription is added to the inherited disposables, and work done
 * inside map operators runs on the io scheduler, which is why those paths use postValue.
 */
package com.solrania.snapshot.form.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.solrania.snapnload.integration.DomainKnowledgeInterface
import com.solrania.snapnload.ocr.model.FormDataModel
import com.solrania.snapnload.ocr.model.MediaModel
import com.solrania.snapshot.R
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.common.AppUtil
import com.solrania.snapshot.common.IncrementalLoadingUtil
import com.solrania.snapshot.common.TimeUtil
import com.solrania.snapshot.common.TimeUtils
import com.solrania.snapshot.common.model.EntityListResponse
import com.solrania.snapshot.common.model.EntityResponse
import com.solrania.snapshot.data.DbForm
import com.solrania.snapshot.data.DbSyncFormSubmissionMedia
import com.solrania.snapshot.form.domain.FormListInteractor
import com.solrania.snapshot.form.domain.FormListInteractorImpl
import com.solrania.snapshot.form.domain.FormSubmissionListInteractor
import com.solrania.snapshot.form.domain.FormSubmissionListInteractorImpl
import com.solrania.snapshot.form.model.FormSchemaVO
import com.solrania.snapshot.form.model.FormSubmissionDataSchema
import com.solrania.snapshot.form.model.FormSubmissionListVO
import com.solrania.snapshot.form.model.response.FormListItemResponse
import com.solrania.snapshot.form.model.response.FormSubmissionDetailsResponse
import com.solrania.snapshot.form.model.response.FormSubmissionListResponse
import com.solrania.snapshot.form.repository.FormListRepository
import com.solrania.snapshot.form.repository.FormSubmissionListRepository
import com.solrania.snapshot.home.HomeActivity
import com.solrania.snapshot.network.NetworkErrorUtil
import com.solrania.snapshot.repository.SharedPref
import com.solrania.snapshot.view.AndroidBaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import java.util.concurrent.TimeUnit

class FormSubmissionListViewModel(application: Application) : AndroidBaseViewModel(application) {
    /**
     * Read once at construction. Its "uid" key drives the ownership checks and its
     * "dateTimeFormat" key drives all date formatting and parsing below.
     */
    internal val sharedPref: SharedPref = MyApplication.get().sharedPref
    /**
     * Taken from HomeActivity.get() while the ViewModel is being built, so the activity must
     * already be reachable at that point; the same holds for the other repositories read below.
     */
    private val remoteFormListingRepository: FormSubmissionListRepository =
        HomeActivity.get().formSubmissionListRepository

    /**
     * Results of the form-name search in fetchFormTypeAutoCompleteResult.
     */
    private val formLiveData = MutableLiveData<List<DbForm>>()
    /**
     * Results of fetchEntityAutoCompleteResult; only successful responses are posted here.
     */
    private val entityLiveData = MutableLiveData<List<EntityResponse>>()

    /**
     * Main list output: the merged local-plus-server list, posted at the end of
     * applyFormSchedulers and sorted newest first.
     */
    internal var formSubmissionListLiveData = MutableLiveData<List<FormSubmissionListVO>>()
    /**
     * Output for opening one submission. Every branch that resolves a schema, form data and media
     * posts here, whether the data came from the database or the network.
     */
    private val formSchemaDataLiveData = MutableLiveData<FormSubmissionDataSchema>()

    private val formListingRepository: FormListRepository = HomeActivity.get().formListingRepository

    private val formListingInteractor: FormListInteractor = FormListInteractorImpl(formListingRepository)

    val snapnloadDataRepository: DomainKnowledgeInterface = HomeActivity.get().snapnloadDataRepository

    internal val formSubmissionListInteractor: FormSubmissionListInteractor =
        FormSubmissionListInteractorImpl(remoteFormListingRepository)

    /**
     * Holds string resource ids for toasts; the observer resolves them to text.
     */
    private val toastMessage = MutableLiveData<Int>()
    /**
     * Receives the local list only when the device is offline. When online, the same list flows on
     * into applyFormSchedulers and is posted through formSubmissionListLiveData instead. An empty
     * list is posted here when no user id is available.
     */
    internal val formOfflineSubmissionLiveData = MutableLiveData<List<FormSubmissionListVO>>()

    /**
     * Filtered server results. Posting here leaves the merged list in formSubmissionListLiveData
     * untouched.
     */
    private val filterFormSubmissionListData = MutableLiveData<List<FormSubmissionListVO>>()

    /**
     * Set from the server's totalElements.
     */
    internal var formSubmissionListTotalRecords = MutableLiveData<Int>()

    fun observeFormSubmissionList(): MutableLiveData<List<FormSubmissionListVO>> {
        return formSubmissionListLiveData
    }

    fun observerFormSchemaData(): MutableLiveData<FormSubmissionDataSchema> {
        return formSchemaDataLiveData
    }

    /**
     * Read-only view of toastMessage for observers.
     */
    val observeToast: LiveData<Int>
        get() = toastMessage

    fun observeOfflineFormSubmissionListResponse(): MutableLiveData<List<FormSubmissionListVO>> {
        return formOfflineSubmissionLiveData
    }

    fun observeFormLiveData(): MutableLiveData<List<DbForm>> {
        return formLiveData
    }

    fun observeEntityLiveData(): MutableLiveData<List<EntityResponse>> {
        return entityLiveData
    }

    fun observeFilterFormSubmissionListResponse(): MutableLiveData<List<FormSubmissionListVO>> {
        return filterFormSubmissionListData
    }

    /**
     * To fetch form submission list
     */
    fun fetchFormSubmissionList(
        appId: String,
        submissionType: Int,
        pageNo: Int,
        size: Int,
        lastUpdatedOn: String?
    ) {
        // The indicator is shown here, and each path below clears it, on both success and error.
        showProgressDialogLiveData.postValue(true)
        // Type 1 limits the list to the signed-in user, so the stored uid becomes createdBy. Any
        // other type passes null. A null createdBy later skips the database write in
        // applyFormSchedulers and makes the offline path show a network-required toast.
        val uid: String? = if (submissionType == 1) {
            sharedPref.getString("uid")
        } else {
            null
        }
        // First page of type 0 while online: start from the synced rows stored locally, then merge
        // the first server page into them.
        if (pageNo == 0 && AppUtil.isNetworkAvailable(getApplication()) && submissionType == 0) {
            getFormSubmissionSync(submissionType, appId, uid, pageNo, size)
        } else if (pageNo == 0 && AppUtil.isNetworkAvailable(getApplication())) {
            getOfflineFormSubmissionLiveData(
                submissionType,
                appId,
                uid,
                pageNo,
                size
            )
        } else if (AppUtil.isNetworkAvailable(getApplication())) {
            // Later pages while online go straight to the server with an empty starting list, so
            // only that page's rows are posted. The caller's lastUpdatedOn drives type 1 paging.
            applyFormSchedulers(
                submissionType,
                arrayListOf(), appId, uid, pageNo, size, lastUpdatedOn,
            )
        } else {
            // Offline on any page, only local rows can be shown, and pageNo does not slice them;
            // the whole stored list is posted.
            getOfflineFormSubmissionLiveData(
                submissionType,
                appId,
                uid,
                pageNo,
                size
            )
        }
    }

    /**
     * To fetch filter data of form submission list
     */
    fun fetchFilterFormSubmissionList(
        appId: String, pageNo: Int, size: Int,
        submissionType: Int, originalMap: Map<String, String>?
    ) {
        // Filter values come from the map. A null map or a missing key leaves that filter null,
        // and the null is passed on as is.
        val createdFrom: String? = originalMap?.get("from")
        val createdTo: String? = originalMap?.get("to")
        val formId: String? = originalMap?.get("formId")
        val entityId: String? = originalMap?.get("entityId")
        // As in fetchFormSubmissionList, only type 1 limits the results to the stored uid.
        val createdBy: String? = if (submissionType == 1) {
            sharedPref.getString("uid")
        } else {
            null
        }
        if (AppUtil.isNetworkAvailable(getApplication())) {
            applyFilterFormSchedulers(appId, pageNo, size, createdBy, createdFrom, createdTo, formId, entityId)
        } else {
            // Uses setValue rather than postValue because this runs on the caller's thread, which
            // LiveData.setValue requires to be the main thread.
            toastMessage.value = R.string.operation_requires_network
        }
    }

    fun observeFormSubmissionListTotalRecords(): MutableLiveData<Int> {
        return formSubmissionListTotalRecords
    }

    /**
     * Requests one server page and merges it into list, which may already hold local rows. All
     * processing runs in map on the io scheduler, so every LiveData update here uses postValue and
     * the success callback of subscribe is empty. The merged list is sorted newest first and
     * posted; errors go to errorResponse.
     */
    internal fun applyFormSchedulers(
        submissionType: Int,
        list: MutableList<FormSubmissionListVO>,
        appId: String,
        createdBy: String?,
        pageNo: Int,
        size: Int,
        lastUpdatedOn: String?
    ) {
        var sortBy: String? = null
        var ifModifiedSinceLastDownloadTime: Long? = null
        var fromDate: String? = null
        // The first page of type 1 is incremental: only submissions since the stored last download
        // time are requested, through fromDate. A stored value of 0 or less means no earlier
        // download, so fromDate stays null and the full list is requested.
        if (pageNo == 0 && submissionType == 1) {
            run {

                val lastDownloadTimeInMillis = IncrementalLoadingUtil
                    .getLastDownloadTimeForFormSubmissionList(appId)
                if (lastDownloadTimeInMillis > 0) {
                    fromDate = IncrementalLoadingUtil
                        .getTimeFromMillis(lastDownloadTimeInMillis)
                }
            }
            // The time is captured before the request and saved only after a successful response.
            // A failed call therefore keeps the previous download time, and rows changed while the
            // request was running fall after the saved time for the next call.
            ifModifiedSinceLastDownloadTime = System.currentTimeMillis()
        }
        var lastRecordUpdatedOn: String? = null
        // Later pages of type 1 page by updatedOn instead of by page number. The server receives
        // the cutoff built by getLastUpdateOn and sorts by updatedOn, descending.
        if (pageNo > 0 && submissionType == 1) {
            lastRecordUpdatedOn = lastUpdatedOn
            sortBy = "updatedOn,desc"
        }
        // When sortBy is set, the page number is forced to 0 because the cutoff, not an offset,
        // selects the next rows. For example, type 1 with pageNo 3 sends page 0 plus
        // lastRecordUpdatedOn, while type 0 with pageNo 3 sends page 3.
        disposables!!.add(
            formSubmissionListInteractor.getSvcFormSubmissionList(
                appId,
                createdBy,
                if (sortBy != null) 0 else pageNo,
                size,
                fromDate,
                sortBy,
                lastRecordUpdatedOn
            )
                .map { formSubmissionResponse: FormSubmissionListResponse ->
                    ifModifiedSinceLastDownloadTime?.let {
                        // This is stored before the content check, so an empty incremental
                        // response still moves the download time forward.
                        IncrementalLoadingUtil
                            .putLastDownloadTimeForFormSubmissionList(
                                it,
                                appId
                            )
                    }
                    // An empty page adds nothing to list and posts no new total. The list is still
                    // sorted and posted below.
                    if (formSubmissionResponse.content.isNotEmpty()) {
                        val dbFormSubmissionEntityList = formSubmissionResponse.content
                        val totalElements = formSubmissionResponse.totalElements
                        // An explicit iterator is used because matching rows are removed from the
                        // response content itself, not just skipped.
                        val iterator = dbFormSubmissionEntityList.iterator()
                        while (iterator.hasNext()) {
                            val dbFormSubmissionEntity = iterator.next()
                            // skip submissions that are already in the list
                            if (list.any { it.formSubmissionId == dbFormSubmissionEntity.id }) {
                                // Removing the row here also keeps the duplicate out of the
                                // database insert below. For example, if list holds ids A and B
                                // and the page holds B and C, then B is removed, C is appended,
                                // and only C is stored.
                                iterator.remove()
                                continue
                            }
                            val formSubmissionListVO = FormSubmissionListVO()
                            // Server rows are marked as synced. fetchFormSchemaDataDetails uses
                            // this flag to load their form data from the database or the server
                            // rather than from the VO.
                            formSubmissionListVO.isSync = true
                            formSubmissionListVO.appId = appId
                            formSubmissionListVO.formId = dbFormSubmissionEntity.formId
                            formSubmissionListVO.formSchemaId =
                                dbFormSubmissionEntity.formSchemaId
                            formSubmissionListVO.formName = dbFormSubmissionEntity.formName
                            formSubmissionListVO.formSubmissionId = dbFormSubmissionEntity.id
                            // Cleared first so that a row without an entity ends up with a null
                            // entityId.
                            formSubmissionListVO.entityId = null
                            if (dbFormSubmissionEntity.entity != null) {
                                formSubmissionListVO.entityId = dbFormSubmissionEntity.entity?.id
                                formSubmissionListVO.entityName =
                                    dbFormSubmissionEntity.entity?.name
                            }
                            // submittedOn becomes a display string built from createdOn and the
                            // user's dateTimeFormat. The sort below parses it back with the same
                            // format.
                            formSubmissionListVO.submittedOn = TimeUtil.getDateTime(
                                dbFormSubmissionEntity.createdOn,
                                sharedPref.getString("dateTimeFormat")
                            ).toString()
                            if (dbFormSubmissionEntity.createdBy != null) {
                                val user = dbFormSubmissionEntity.createdBy
                                // Set only when createdBy is present; otherwise the VO keeps its
                                // default value.
                                formSubmissionListVO.createdBy = AppUtil.showValueOrUnknown(
                                    user!!.firstName, user.lastName
                                )
                            }
                            formSubmissionListVO.updatedOn = dbFormSubmissionEntity.updatedOn
                            // Error, proof-error and media fields are nulled for server rows. The
                            // details path later resolves media from the server record or from
                            // stored media rows.
                            formSubmissionListVO.errorCode = null
                            formSubmissionListVO.errorMessage = null
                            formSubmissionListVO.proofErrorMessage = null
                            formSubmissionListVO.mediaPath = null
                            list.add(formSubmissionListVO)
                        }
                        // Posted only when the page had content. The value is the server's count,
                        // which can differ from list.size when local rows were merged in.
                        formSubmissionListTotalRecords.postValue(totalElements)
                        // Rows are stored only when the request was for the signed-in user's own
                        // submissions, so lists with a null createdBy are never written.
                        // Duplicates were already removed from the entity list above.
                        if (createdBy != null && createdBy == sharedPref.getString("uid")) {
                            formSubmissionListInteractor.insertFormSubmissionListToDB(
                                dbFormSubmissionEntityList, appId
                            )
                        }
                    }
                    if (list.size > 1) {
                        // Sorts newest first: the arguments to compareValues are swapped, so
                        // larger times come earlier. A null submittedOn compares as the smallest
                        // value, so those rows end up last. Each comparison re-parses both strings
                        // with the current dateTimeFormat.
                        list.sortWith(object : Comparator<FormSubmissionListVO> {
                            override fun compare(
                                formSubmissionListVO: FormSubmissionListVO,
                                t1: FormSubmissionListVO
                            ): Int {
                                return compareValues(t1.submittedOn?.let {
                                    TimeUtil.getTimeMillsFromDate(
                                        it, sharedPref.getString("dateTimeFormat")
                                    )
                                }, formSubmissionListVO.submittedOn?.let {
                                    TimeUtil.getTimeMillsFromDate(
                                        it, sharedPref.getString("dateTimeFormat")
                                    )
                                })
                            }
                        })
                    }
                    // Cleared after the list work on success; the error callback clears it on
                    // failure.
                    showProgressDialogLiveData.postValue(false)
                    formSubmissionListLiveData.postValue(list)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                }, {
                    // Errors from the request and from the map step both arrive here, including a
                    // failed database insert.
                    errorResponse.postValue(
                        NetworkErrorUtil.handleError(it)
                    )
                    showProgressDialogLiveData.postValue(false)
                })
        )
    }


    /**
     * Loads locally stored rows for createdBy. With no createdBy nothing is read, and a toast, an
     * empty list and a cleared indicator are posted. Otherwise the rows are sorted and formatted,
     * then merged with a server page when online or posted to formOfflineSubmissionLiveData when
     * offline.
     */
    private fun getOfflineFormSubmissionLiveData(
        submissionType: Int,
        appId: String,
        createdBy: String?,
        pageNo: Int,
        size: Int
    ) {
        if (createdBy == null) {
            toastMessage.value = R.string.operation_requires_network
            formOfflineSubmissionLiveData.postValue(arrayListOf())
            showProgressDialogLiveData.postValue(false)
            showProgressDialogLiveData.postValue(false)
        } else {
            showProgressDialogLiveData.postValue(true)
            disposables!!.add(
                formSubmissionListInteractor.getOfflineFormSubmissionList(
                    appId
                ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ list: MutableList<FormSubmissionListVO> ->
                        showProgressDialogLiveData.postValue(false)
                        // Local rows hold submittedOn as epoch millis in a string, so this first
                        // sort compares them as numbers, newest first.
                        if (list.size > 1) {
                            list.sortWith(object : Comparator<FormSubmissionListVO> {
                                override fun compare(
                                    formSubmissionListVO: FormSubmissionListVO,
                                    t1: FormSubmissionListVO
                                ): Int {
                                    return compareValues(t1.submittedOn?.toLong(), formSubmissionListVO.submittedOn?.toLong())
                                }
                            })
                        }
                        // Replaces the millis with a display string in the user's dateTimeFormat.
                        // Every row must have a numeric submittedOn here; a null or non-numeric
                        // value throws.
                        for (offlineListVO in list) {
                            offlineListVO.submittedOn = TimeUtils.getFormattedDate(
                                offlineListVO.submittedOn?.toLong()!!,
                                sharedPref.getString("dateTimeFormat")
                            )
                        }

                        // Sorts again on the formatted strings parsed back to millis, so local
                        // rows follow the same order rule as server rows in applyFormSchedulers.
                        // sortWith is stable, so rows that tie after formatting keep their
                        // millisecond order from the first pass.
                        if (list.size > 1) {
                            list.sortWith(object : Comparator<FormSubmissionListVO> {
                                override fun compare(
                                    formSubmissionListVO: FormSubmissionListVO,
                                    t1: FormSubmissionListVO
                                ): Int {
                                    return compareValues(t1.submittedOn?.let {
                                        TimeUtil.getTimeMillsFromDate(
                                            it, sharedPref.getString("dateTimeFormat")
                                        )
                                    }, formSubmissionListVO.submittedOn?.let {
                                        TimeUtil.getTimeMillsFromDate(
                                            it, sharedPref.getString("dateTimeFormat")
                                        )
                                    })
                                }
                            })
                        }
                        // Online, the sorted rows become the starting list for
                        // applyFormSchedulers. The cutoff for type 1 paging comes from the last
                        // row, which is the oldest.
                        if (AppUtil.isNetworkAvailable(getApplication())) {
                            val lastUpdatedOn =
                                getLastUpdateOn(list, submissionType)
                            applyFormSchedulers(
                                submissionType,
                                list, appId, createdBy, pageNo, size, lastUpdatedOn
                            )
                        } else {
                            // Offline, the sorted local rows are the final result.
                            formOfflineSubmissionLiveData.postValue(
                                list
                            )
                        }
                    }) { throwable ->
                        errorResponse.postValue(
                            NetworkErrorUtil.handleError(throwable)
                        )
                        showProgressDialogLiveData.postValue(false)
                    })
        }
    }

    /**
     * To Fetch DB Form result when text changed on Form search filter
     *
     * @param queryString
     */
    fun fetchFormTypeAutoCompleteResult(
        appId: String,
        queryString: String
    ) {
        // The typed text is wrapped in % signs on both sides before it is passed on; for example,
        // insp becomes %insp%.
        val query = "%$queryString%"
        // debounce waits until 400 ms pass with no newer emission before passing one on, and
        // distinctUntilChanged drops an emission equal to the one before it. Both act on the
        // stream created by this call.
        disposables!!.add(
            formSubmissionListInteractor.getDBFormTypeList(
                appId, query
            )
                .debounce(400L, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list: List<DbForm> ->
                    formLiveData.postValue(list)
                }) { throwable ->
                    errorResponse.value = NetworkErrorUtil.handleError(throwable)
                })
    }

    // The request in flight for the entity search, replaced by each new query.
    private var entitySearch: Disposable? = null

    fun fetchEntityAutoCompleteResult(
        appId: String,
        queryString: String
    ) {
        // Removes the previous search from disposables before starting a new one, so at most one
        // entity search is held there at a time.
        entitySearch?.let { disposables!!.remove(it) }
        disposables!!.add(
            formSubmissionListInteractor.getEntityList(
                appId, queryString
            )
                .debounce(400L, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response: Response<EntityListResponse>? ->
                        if (response != null && response.isSuccessful) {
                            // Only successful responses are posted; unsuccessful ones are dropped
                            // without an error. A successful response must carry a body, because
                            // !! throws otherwise.
                            entityLiveData.postValue(response.body()!!.results)
                        }
                    }
                ) { throwable ->
                    errorResponse.setValue(
                        NetworkErrorUtil.handleError(throwable)
                    )
                }.also { entitySearch = it }
        )
    }

    /**
     * To Fetch Filter Data List from Network.
     *
     * @param appId
     * @param pageNo
     * @param size
     * @param createdBy
     * @param createdFrom
     * @param createdTo
     * @param formId
     * @param entityId
     */
    private fun applyFilterFormSchedulers(
        appId: String,
        pageNo: Int,
        size: Int,
        createdBy: String?,
        createdFrom: String?,
        createdTo: String?,
        formId: String?,
        entityId: String?
    ) {
        // Shows the indicator for the filter request; both callbacks clear it.
        showProgressDialogLiveData.postValue(true)
        var totalRecords = 0
        disposables!!.add(
            formSubmissionListInteractor.getFilterFormSubmissionList(
                appId,
                pageNo,
                size,
                createdBy,
                createdFrom,
                createdTo,
                formId,
                entityId
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { dbFormSubmissionEntityList: FormSubmissionListResponse ->
                        val formSubmissionListVOList =
                            ArrayList<FormSubmissionListVO>()
                        // Each filter response builds a fresh list, with no merging or
                        // deduplication against earlier pages.
                        totalRecords = dbFormSubmissionEntityList.totalElements
                        // These rows carry fewer fields than the ones built in
                        // applyFormSchedulers: no formSchemaId, createdBy or updatedOn.
                        // fetchFormSchemaDataDetails fills formSchemaId from the schema it finds.
                        for (entityList in dbFormSubmissionEntityList.content) {
                            val formSubmissionListVO = FormSubmissionListVO()
                            formSubmissionListVO.appId = appId
                            formSubmissionListVO.formId = entityList.formId
                            formSubmissionListVO.formName = entityList.formName
                            formSubmissionListVO.formSubmissionId = entityList.id
                            if (entityList.entity != null) {
                                formSubmissionListVO.entityId = entityList.entity?.id
                                formSubmissionListVO.entityName = entityList.entity?.name
                            }
                            formSubmissionListVO.submittedOn =
                                TimeUtil.getDateTime(
                                    entityList.createdOn, sharedPref.getString("dateTimeFormat")
                                ).toString()
                            formSubmissionListVO.isSync = true
                            formSubmissionListVOList.add(formSubmissionListVO)
                        }
                        // The filtered and unfiltered lists share formSubmissionListTotalRecords,
                        // so the most recent request of either kind sets the total.
                        formSubmissionListTotalRecords.postValue(totalRecords)
                        filterFormSubmissionListData.postValue(
                            formSubmissionListVOList
                        )
                        showProgressDialogLiveData.postValue(false)
                    }) { throwable ->
                    showProgressDialogLiveData.postValue(false)
                    // setValue works here because observeOn moves this callback to the main
                    // thread.
                    errorResponse.setValue(
                        NetworkErrorUtil.handleError(throwable)
                    )
                }
        )
    }

    /**
     * To Fetch Form Submission Details from network
     *
     * @param appId
     * @param formSubmissionListVO
     */
    private fun fetchFormSubmissionDetailsData(
        appId: String,
        formSubmissionListVO: FormSubmissionListVO, formSchemaVO: FormSchemaVO
    ) {
        // Reached from getFormSubmissionDetails when stored form data is missing or the read
        // failed.
        if (AppUtil.isNetworkAvailable(getApplication())) {
            applyFormSubmissionDetailsSchedulers(appId, formSubmissionListVO, formSchemaVO)
        } else {
            // Offline, the indicator is cleared and no schema is posted.
            toastMessage.value = R.string.operation_requires_network
            showProgressDialogLiveData.postValue(false)
        }
    }


    /**
     * Fetches one submission's data from the server, stores it with
     * updateFormSubmissionDetailsToDB, and posts it together with the given schema. Everything
     * runs inside map on the io scheduler, so all LiveData updates use postValue, and the success
     * callback of subscribe is empty.
     */
    private fun applyFormSubmissionDetailsSchedulers(
        appId: String,
        formSubmissionListVO: FormSubmissionListVO, formSchemaVO: FormSchemaVO
    ) {
        disposables!!.add(
            formSubmissionListInteractor.getFormSubmissionDetails(appId, formSubmissionListVO.formSubmissionId!!)
                .map { formDataModel: FormSubmissionDetailsResponse ->
                    formSubmissionListInteractor.updateFormSubmissionDetailsToDB(
                        appId,
                        formSubmissionListVO.formSubmissionId!!,
                        formDataModel
                    )

                    // formRecord is turned into a JSON string. That string is posted as the form
                    // data and is also parsed here for its media list.
                    val formData = formDataModel.formRecord.toString()

                    // Without a schema the form cannot be built, so a toast is posted instead of
                    // the data.
                    if (formSchemaVO.formSchema != null) {
                        val formDataModel1 = Gson().
                        fromJson(formData, FormDataModel::class.java)
                        if (formDataModel1.media != null && !formDataModel1.media.isEmpty()) {
                            // Server media ids come first, followed by any local mediaPath. For
                            // example, ids m1 and m2 with mediaPath p give m1,m2,p; with no
                            // mediaPath the result is m1,m2.
                            val mediaUrl: String? = getMediaIds(formDataModel1.media)
                            val medias: String? =
                                if (formSubmissionListVO.mediaPath != null)
                                    "$mediaUrl,${formSubmissionListVO.mediaPath}"
                                else mediaUrl
                            formSchemaDataLiveData.postValue(
                                FormSubmissionDataSchema(
                                    formSubmissionListVO.formSubmissionId,
                                    formSubmissionListVO.formName,
                                    formSubmissionListVO.formSchemaId,
                                    formSchemaVO.formSchema,
                                    formData, medias,
                                    formSchemaVO.formMinProof,
                                    formSchemaVO.formMaxProof,
                                    formSubmissionListVO.isSync,
                                    formSubmissionListVO.createdBy,
                                    formSubmissionListVO.submittedOn,
                                    formSubmissionListVO.errorCode,
                                    formSubmissionListVO.errorMessage,
                                    formSubmissionListVO.proofErrorMessage,
                                )
                            )
                            showProgressDialogLiveData.postValue(false)
                        } else {
                            // When the record has no media, a non-empty local mediaPath is used as
                            // is; otherwise the stored media rows are looked up.
                            if (formSubmissionListVO.mediaPath != null && formSubmissionListVO.mediaPath!!.isNotEmpty()) {
                                formSchemaDataLiveData.postValue(
                                    FormSubmissionDataSchema(
                                        formSubmissionListVO.formSubmissionId,
                                        formSubmissionListVO.formName,
                                        formSubmissionListVO.formSchemaId,
                                        formSchemaVO.formSchema,
                                        formData, formSubmissionListVO.mediaPath,
                                        formSchemaVO.formMinProof,
                                        formSchemaVO.formMaxProof,
                                        formSubmissionListVO.isSync,
                                        formSubmissionListVO.createdBy,
                                        formSubmissionListVO.submittedOn,
                                        formSubmissionListVO.errorCode,
                                        formSubmissionListVO.errorMessage,
                                        formSubmissionListVO.proofErrorMessage,
                                    )
                                )
                                showProgressDialogLiveData.postValue(false)
                            } else {
                                // Continues asynchronously; getFormSubmissionMedia posts the
                                // schema itself.
                                getFormSubmissionMedia(formSubmissionListVO, formData, formSchemaVO)
                            }
                        }
                    } else {
                        // Uses postValue because this runs on the io scheduler inside map.
                        toastMessage.postValue(R.string.internal_client_error)
                        showProgressDialogLiveData.postValue(false)
                    }

                    // Runs after every branch above, so the indicator is cleared on each path
                    // through map.
                    showProgressDialogLiveData.postValue(false)

                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                }) { throwable ->
                    errorResponse.setValue(NetworkErrorUtil.handleError(throwable))
                    showProgressDialogLiveData.postValue(false)
                }
        )


    }

    /**
     * Last fallback for a synced submission's media: reads the stored media rows for the
     * submission id. With no rows, or on error, the VO's own mediaPath and proofErrorMessage are
     * used, so the form is still shown. Errors here are not sent to errorResponse.
     */
    private fun getFormSubmissionMedia(
        formSubmissionListVO: FormSubmissionListVO,
        formData: String,
        formSchemaVO: FormSchemaVO
    ) {
        showProgressDialogLiveData.postValue(true)
        disposables!!.add(
            formSubmissionListInteractor.getMediaIDs(
                formSubmissionListVO.formSubmissionId!!
            ).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe(
                { mediaEntityList: MutableList<DbSyncFormSubmissionMedia> ->

                    if (mediaEntityList.isNotEmpty()) {
                        // Only the first media row is used; it supplies both the media id and the
                        // proof error message, and any further rows are ignored.
                        formSchemaDataLiveData.postValue(
                            FormSubmissionDataSchema(
                                formSubmissionListVO.formSubmissionId,
                                formSubmissionListVO.formName,
                                formSubmissionListVO.formSchemaId,
                                formSchemaVO.formSchema,
                                formData, mediaEntityList[0].formMediaId,
                                formSchemaVO.formMinProof,
                                formSchemaVO.formMaxProof,
                                formSubmissionListVO.isSync,
                                formSubmissionListVO.createdBy,
                                formSubmissionListVO.submittedOn,
                                formSubmissionListVO.errorCode,
                                formSubmissionListVO.errorMessage,
                                mediaEntityList[0].errorMsg,
                            )
                        )
                    } else {
                        formSchemaDataLiveData.postValue(
                            FormSubmissionDataSchema(
                                formSubmissionListVO.formSubmissionId,
                                formSubmissionListVO.formName,
                                formSubmissionListVO.formSchemaId,
                                formSchemaVO.formSchema,
                                formData, formSubmissionListVO.mediaPath,
                                formSchemaVO.formMinProof,
                                formSchemaVO.formMaxProof,
                                formSubmissionListVO.isSync,
                                formSubmissionListVO.createdBy,
                                formSubmissionListVO.submittedOn,
                                formSubmissionListVO.errorCode,
                                formSubmissionListVO.errorMessage,
                                formSubmissionListVO.proofErrorMessage,
                            )
                        )
                    }
                    showProgressDialogLiveData.postValue(false)
                }
            ) { throwable: Throwable? ->
                formSchemaDataLiveData.postValue(
                    FormSubmissionDataSchema(
                        formSubmissionListVO.formSubmissionId,
                        formSubmissionListVO.formName,
                        formSubmissionListVO.formSchemaId,
                        formSchemaVO.formSchema,
                        formData, formSubmissionListVO.mediaPath,
                        formSchemaVO.formMinProof,
                        formSchemaVO.formMaxProof,
                        formSubmissionListVO.isSync,
                        formSubmissionListVO.createdBy,
                        formSubmissionListVO.submittedOn,
                        formSubmissionListVO.errorCode,
                        formSubmissionListVO.errorMessage,
                        formSubmissionListVO.proofErrorMessage,
                    )
                )
                showProgressDialogLiveData.postValue(false)
            }
        )
    }

    /**
     * To get form submission details data from local db
     */
    private fun getFormSubmissionDetails(
        appId: String,
        formSubmissionListVO: FormSubmissionListVO,
        formSchemaVO: FormSchemaVO
    ) {
        // Reads the synced submission's stored form data first. When that data is null, empty or
        // the read fails, it falls back to fetchFormSubmissionDetailsData, which needs the
        // network.
        showProgressDialogLiveData.postValue(true)
        disposables!!.add(
            formSubmissionListInteractor.getFormSubmissionData(
                appId, formSubmissionListVO.formSubmissionId!!
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ dbFormSchemaEntity: FormSubmissionListVO ->
                    if (dbFormSchemaEntity.formData != null && dbFormSchemaEntity.formData!!.isNotEmpty()) {
                        if (formSchemaVO.formSchema != null) {
                            val formDataModel = Gson().
                            fromJson(dbFormSchemaEntity.formData, FormDataModel::class.java)
                            // Media is gathered from three places, in order: ids in the form data,
                            // then the stored mediaPath, and only if both give nothing, the list
                            // VO's mediaPath. For example, ids a and b plus stored path p give
                            // a,b,p; with no ids and no stored path, the VO's path is used.
                            var mediaUrl: String? = null
                            if (formDataModel.media != null && !formDataModel.media.isEmpty()) {
                                mediaUrl = getMediaIds(formDataModel.media)
                            }
                            if (dbFormSchemaEntity.mediaPath != null && dbFormSchemaEntity.mediaPath!!.isNotEmpty()) {
                                mediaUrl = if (mediaUrl == null) {
                                    dbFormSchemaEntity.mediaPath
                                } else {
                                    "$mediaUrl,${dbFormSchemaEntity.mediaPath}"
                                }
                            }

                            if (mediaUrl.isNullOrEmpty() && formSubmissionListVO.mediaPath != null) {
                                mediaUrl = formSubmissionListVO.mediaPath
                            }

                            formSchemaDataLiveData.postValue(
                                FormSubmissionDataSchema(
                                    formSubmissionListVO.formSubmissionId,
                                    formSubmissionListVO.formName,
                                    formSubmissionListVO.formSchemaId,
                                    formSchemaVO.formSchema,
                                    dbFormSchemaEntity.formData, mediaUrl,
                                    formSchemaVO.formMinProof,
                                    formSchemaVO.formMaxProof,
                                    formSubmissionListVO.isSync,
                                    formSubmissionListVO.createdBy,
                                    formSubmissionListVO.submittedOn,
                                    formSubmissionListVO.errorCode,
                                    formSubmissionListVO.errorMessage,
                                    formSubmissionListVO.proofErrorMessage,
                                )
                            )

                        } else {
                            // A missing schema shows a toast instead of posting data; the
                            // indicator is still cleared just below.
                            toastMessage.value = R.string.internal_client_error
                        }
                        showProgressDialogLiveData.postValue(false)

                    } else {
                        // With no stored form data, the details are fetched from the server
                        // instead.
                        fetchFormSubmissionDetailsData(appId, formSubmissionListVO, formSchemaVO)
                    }
                },
                    {
                        // A failed read takes the same server fallback, so the read error itself
                        // is never reported.
                        fetchFormSubmissionDetailsData(appId, formSubmissionListVO, formSchemaVO)
                    }
                )
        )
    }

    /**
     * Joins media ids with commas in list order. For example, ids x, y and z give x,y,z, and an
     * empty list gives null.
     */
    private fun getMediaIds(mediaList: List<MediaModel>): String? {
        var mediaUrl: String? = null
        for (media in mediaList) {
            mediaUrl = if (mediaUrl == null) {
                media.id
            } else {
                "$mediaUrl,${media.id}"
            }
        }
        return mediaUrl
    }

    /**
     * To get form data schema from db/network
     *
     * @param formSubmissionListVO
     */
    fun fetchFormSchemaDataDetails(formSubmissionListVO: FormSubmissionListVO) {
        // Entry point for opening a submission. appId and formId must be set, because checkNotNull
        // throws IllegalStateException otherwise.
        showProgressDialogLiveData.postValue(true)
        val appId = formSubmissionListVO.appId
        val formId = formSubmissionListVO.formId
        val isSync = formSubmissionListVO.isSync
        checkNotNull(appId)
        checkNotNull(formId)
        // The local schema lookup decides the path. If a schema is found and the submission is
        // unsynced, the data is posted at once; if found and synced, the data is loaded through
        // getFormSubmissionDetails; if not found, the server is asked through fetchSvcFormSchema.
        disposables!!.add(
            formListingInteractor.getFormData(
                appId, formId,
                formSubmissionListVO.formSchemaId
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ statusEntities: List<FormSchemaVO> ->
                    if (statusEntities.isNotEmpty()) {
                        val dbFormSchemaEntity = statusEntities[0]
                        // An unsynced submission already holds its form data and mediaPath in the
                        // VO, so nothing more is read.
                        if (!isSync) {
                            formSchemaDataLiveData.postValue(
                                FormSubmissionDataSchema(
                                    formSubmissionListVO.formSubmissionId,
                                    formSubmissionListVO.formName,
                                    dbFormSchemaEntity.formSchemaId,
                                    dbFormSchemaEntity.formSchema,
                                    formSubmissionListVO.formData, formSubmissionListVO.mediaPath,
                                    dbFormSchemaEntity.formMinProof,
                                    dbFormSchemaEntity.formMaxProof,
                                    formSubmissionListVO.isSync,
                                    formSubmissionListVO.createdBy,
                                    formSubmissionListVO.submittedOn,
                                    formSubmissionListVO.errorCode,
                                    formSubmissionListVO.errorMessage,
                                    formSubmissionListVO.proofErrorMessage,
                                )
                            )
                            showProgressDialogLiveData.postValue(false)
                        } else {
                            // Rows built by the filter path have no formSchemaId. This fills it
                            // from the first schema found, changing the caller's VO object, so the
                            // later steps and the posted result have one.
                            if (formSubmissionListVO.formSchemaId == null) {
                                formSubmissionListVO.formSchemaId = statusEntities[0].formSchemaId
                            }
                            getFormSubmissionDetails(appId, formSubmissionListVO, dbFormSchemaEntity)
                        }
                    } else {
                        fetchSvcFormSchema(formSubmissionListVO)
                    }
                }
                ) { throwable ->
                    errorResponse.setValue(NetworkErrorUtil.handleError(throwable))
                    showProgressDialogLiveData.postValue(false)
                })
    }

    /**
     * To Fetch Form Schema from Network
     *
     * @param formSubmissionListVO
     */
    private fun fetchSvcFormSchema(formSubmissionListVO: FormSubmissionListVO) {
        // Server fallback used when no schema is stored locally. The response's formSchemaId must
        // be non-null. The first emission of updateFormDataToDB is awaited with blockingFirst and
        // must be a FormSchemaVO, or the cast throws.
        val appId = formSubmissionListVO.appId
        val formId = formSubmissionListVO.formId
        showProgressDialogLiveData.postValue(true)
        checkNotNull(appId)
        checkNotNull(formId)
        disposables!!.add(
            formListingInteractor.getSvcFormData(
                appId, formId, formSubmissionListVO.formSchemaId
            ).map(Function<FormListItemResponse, Any> { formSchemaResponse ->
                val schemaVO = formListingInteractor.updateFormDataToDB(
                    appId, formId, formSchemaResponse.formSchemaId!!,
                    formSchemaResponse
                ).blockingFirst() as FormSchemaVO
                // Same split as in fetchFormSchemaDataDetails, but the schema comes from the
                // stored copy of the server response.
                if (!formSubmissionListVO.isSync) {
                    formSchemaDataLiveData.postValue(
                        FormSubmissionDataSchema(
                            formSubmissionListVO.formSubmissionId,
                            formSubmissionListVO.formName,
                            formSchemaResponse.formSchemaId,
                            schemaVO.formSchema,
                            formSubmissionListVO.formData, formSubmissionListVO.mediaPath,
                            schemaVO.formMinProof,
                            schemaVO.formMaxProof,
                            formSubmissionListVO.isSync,
                            formSubmissionListVO.createdBy,
                            formSubmissionListVO.submittedOn,
                            formSubmissionListVO.errorCode,
                            formSubmissionListVO.errorMessage,
                            formSubmissionListVO.proofErrorMessage,
                        )
                    )
                } else {
                    if (formSubmissionListVO.formSchemaId == null) {
                        formSubmissionListVO.formSchemaId =
                            formSchemaResponse.formSchemaId
                    }
                    // getFormSubmissionDetails starts its own subscription; this one ends once map
                    // returns.
                    getFormSubmissionDetails(appId, formSubmissionListVO, schemaVO)
                }
                showProgressDialogLiveData.postValue(false)
            }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                }) { throwable ->
                    errorResponse.setValue(NetworkErrorUtil.handleError(throwable))
                    showProgressDialogLiveData.postValue(false)
                })
    }


    /**
     * To Fetch Form Submission list local db for incremental loading
     *
     * @param submissionType the submission type
     * @param appId          the app ID
     * @param createdBy      the createdBy user ID
     * @param pageNo         the page no
     * @param size           the size or page limit
     */
    private fun getFormSubmissionSync(
        submissionType: Int,
        appId: String,
        createdBy: String?,
        pageNo: Int,
        size: Int
    ) {
        // Starting point for the first page of type 0. Synced rows stored locally are sorted and
        // formatted as in getOfflineFormSubmissionLiveData, then handed to applyFormSchedulers as
        // the list to merge into.
        showProgressDialogLiveData.postValue(true)
        disposables!!.add(
            formSubmissionListInteractor.getFormSubmissionSyncDB(appId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list: MutableList<FormSubmissionListVO> ->
                    if (list.size > 1) {
                        list.sortWith(object : Comparator<FormSubmissionListVO> {
                            override fun compare(
                                formSubmissionListVO: FormSubmissionListVO,
                                t1: FormSubmissionListVO
                            ): Int {
                                return compareValues(t1.submittedOn?.toLong(), formSubmissionListVO.submittedOn?.toLong())
                            }
                        })
                    }
                    // As with offline rows, every stored submittedOn must be numeric millis, or
                    // this loop throws.
                    for (offlineListVO in list) {
                        offlineListVO.submittedOn = TimeUtils.getFormattedDate(
                            offlineListVO.submittedOn?.toLong()!!,
                            sharedPref.getString("dateTimeFormat")
                        )
                    }
                    if (list.size > 1) {
                        list.sortWith(object : Comparator<FormSubmissionListVO> {
                            override fun compare(
                                formSubmissionListVO: FormSubmissionListVO,
                                t1: FormSubmissionListVO
                            ): Int {
                                return compareValues(t1.submittedOn?.let {
                                    TimeUtil.getTimeMillsFromDate(
                                        it, sharedPref.getString("dateTimeFormat")
                                    )
                                }, formSubmissionListVO.submittedOn?.let {
                                    TimeUtil.getTimeMillsFromDate(
                                        it, sharedPref.getString("dateTimeFormat")
                                    )
                                })
                            }
                        })
                    }
                    // This path is only reached with type 0, for which getLastUpdateOn returns
                    // null, so the request uses plain page numbers.
                    val lastUpdatedOn = getLastUpdateOn(list, submissionType)
                    applyFormSchedulers(
                        submissionType,
                        list, appId, createdBy, pageNo, size, lastUpdatedOn
                    )
                }, { throwable ->
                    errorResponse.setValue(NetworkErrorUtil.handleError(throwable))
                    showProgressDialogLiveData.postValue(false)
                }
                )
        )
    }

    /**
     * Builds the cursor for type 1 paging from the last row of a newest-first list, which is the
     * oldest row shown. Returns null for an empty list, for any other type, or when that row has
     * no updatedOn.
     */
    internal fun getLastUpdateOn(
        list: List<FormSubmissionListVO>,
        submissionType: Int
    ): String? {
        var lastUpdatedOn: String? = null
        if (list.isNotEmpty() && submissionType == 1) {
            if (!list[list.size - 1].updatedOn.isNullOrEmpty()) {
                // The stored updatedOn is read with the ISO pattern that ends in a literal Z, and
                // addOneSecondExtra is applied using that same pattern before the value is
                // re-formatted.
                val date = TimeUtils.addOneSecondExtra(
                    list[list.size - 1].updatedOn,
                    "yyyy-MM-dd'T'HH:mm:ss'Z'"
                )
                // The cutoff is sent in the EEE MMM dd yyyy HH:mm:ss 'GMT'Z layout.
                // applyFormSchedulers passes it as lastRecordUpdatedOn together with sortBy
                // updatedOn,desc.
                lastUpdatedOn = TimeUtils.getFormattedDate(
                    date,
                    "yyyy-MM-dd'T'HH:mm:ss'Z'",
                    "EEE MMM dd yyyy HH:mm:ss 'GMT'Z"
                )
            }
        }
        return lastUpdatedOn
    }

}
