/*
 * Backs the form list screen: it refreshes the form list from the server using a stored
 * last-download time, saves the result to the local database, and exposes active forms from that
 * database. It also loads a form schema from the database, or from the server if none is stored;
 * saves a new form submission locally and queues it on FormSubmissionWorker; and loads stores for
 * entity selection. Results go to callers through LiveData fields, and errors go to a toast,
 * errorResponse or an empty list. All calls share the progress-dialog LiveData and the disposables
 * from AndroidBaseViewModel.
 */
package com.solrania.snapshot.form.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.solrania.logging.ESLog
import com.solrania.snapnload.ocr.model.FormDataModel
import com.solrania.snapshot.R
import com.solrania.snapshot.common.AppUtil
import com.solrania.snapshot.common.AuthUtils
import com.solrania.snapshot.common.IncrementalLoadingUtil
import com.solrania.snapshot.common.TimeUtil
import com.solrania.snapshot.data.DbForm
import com.solrania.snapshot.data.DbFormSubmission
import com.solrania.snapshot.data.StoreRepository
import com.solrania.snapshot.form.domain.FormListInteractor
import com.solrania.snapshot.form.domain.FormListInteractorImpl
import com.solrania.snapshot.form.model.FormSchemaVO
import com.solrania.snapshot.form.model.FormStatus
import com.solrania.snapshot.form.model.request.Entity
import com.solrania.snapshot.form.model.request.FormSubmissionRequest
import com.solrania.snapshot.form.model.response.FormListItemResponse
import com.solrania.snapshot.home.HomeActivity
import com.solrania.snapshot.network.NetworkErrorUtil
import com.solrania.snapshot.task.model.Store
import com.solrania.snapshot.view.AndroidBaseViewModel
import com.solrania.snapshot.worker.FormSubmissionWorker
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class FormListViewModel(application: Application) : AndroidBaseViewModel(application) {
    private val TAG = FormListViewModel::class.java.canonicalName
    /**
     * Read from HomeActivity.get() while the ViewModel is being constructed, so that call must
     * return an instance at that point.
     */
    private val remoteFormListingRepository = HomeActivity.get().formListingRepository
    val snapnloadDataRepository = HomeActivity.get().snapnloadDataRepository
    /**
     * Set only when a previous download time exists, and never cleared afterwards, so later
     * refreshes on this instance keep sending the last value computed.
     */
    private var ifModifiedSince: String? = null
    /**
     * Captured before the request starts and saved only after it succeeds, so the stored time is
     * the request's start time rather than the moment the response arrived.
     */
    private var ifModifiedSinceLastDownloadTime: Long? = null
    /**
     * Holds the id of the most recently built submission record.
     */
    private var formSubmissionKey: String? = null

    private val offlineFormSubmissionLiveData : MutableLiveData<String> =
        MutableLiveData()

    /**
     * Receives a submission id only after its local insert succeeded and the worker was queued.
     */
    fun observeOfflineFormSubmission(): MutableLiveData<String> {
        return offlineFormSubmissionLiveData
    }

    private val formData :  MutableLiveData<FormSchemaVO> =
        MutableLiveData()

    /**
     * Filled either from the local database in getFormSchemaDetails or from the server result
     * after it has been written to the database.
     */
    fun observeFormData(): MutableLiveData<FormSchemaVO> {
        return formData
    }

    private val formListingInteractor: FormListInteractor =
        FormListInteractorImpl(remoteFormListingRepository)
    /**
     * Holds string resource ids, not text.
     */
    private val toastMessage: MutableLiveData<Int> = MutableLiveData()
    val observeToast: LiveData<Int>
        get() = toastMessage
    private val entityData: MutableLiveData<List<Store>> = MutableLiveData()

    /**
     * Must be called on the main thread, because the offline branch sets toastMessage with
     * setValue.
     */
    fun fetchRefreshFormList(appId: String) {
        getShowProgressDialogLiveData().postValue(true)
        if (AppUtil.isNetworkAvailable(getApplication())) {
            applyFormSchedulers(appId)
        } else {
            getShowProgressDialogLiveData().postValue(false)
            toastMessage.value = R.string.operation_requires_network
        }
    }

    private fun applyFormSchedulers(appId: String) {
        val lastDownloadTimeMillis = IncrementalLoadingUtil.getLastDownloadTimeForFormList(appId)

        // A value of zero or less means no earlier download, so ifModifiedSince stays null on a
        // first call and the full list is requested.
        if (lastDownloadTimeMillis > 0) {
            ifModifiedSince = IncrementalLoadingUtil.getTimeFromMillis(lastDownloadTimeMillis)
        }

        ifModifiedSinceLastDownloadTime = System.currentTimeMillis()

        disposables.add(
            formListingInteractor.getSvcFormList(appId, ifModifiedSince)
                .map {
                    ifModifiedSinceLastDownloadTime?.let {
                        IncrementalLoadingUtil.putLastDownloadTimeForFormList(
                            it,
                            appId
                        )
                    }
                    // An empty content list skips the insert, but the download time is still saved
                    // and the dialog is hidden.
                    if (it.content.isNotEmpty())
                        insertFormList(it.content)

                    getShowProgressDialogLiveData().postValue(false)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                }) { e ->
                    ESLog.e(TAG, "applyFormSchedulers() ${e.localizedMessage}")

                    // Errors from the request or from map arrive here on the main thread, so
                    // setValue is allowed.
                    errorResponse.value = NetworkErrorUtil.handleError(e)
                    getShowProgressDialogLiveData().value = false

                }
        )
    }

    /**
     * Converts each response item into one DbForm. Ids use toString(), so a null id becomes the
     * text "null". createdBy and updatedBy keep only the first name, or null if the user object is
     * missing.
     */
    private fun insertFormList(itemResponse: List<FormListItemResponse>) {
        val formList: MutableList<DbForm> = ArrayList<DbForm>()

        for (formListItem in itemResponse) {
            val form = DbForm()
            formListItem.run {
                form.formId = id.toString()
                form.name = name.toString()
                form.appId = appId.toString()
                form.formSchemaId = formSchemaId.toString()
                form.accessibleToAll = accessibleToAll
                form.createdBy = createdBy?.firstName
                form.createdOn = createdOn
                form.sourceDomainId = sourceDomainId
                form.updatedBy = updatedBy?.firstName
                form.updatedOn = updatedOn
                form.status = status
                form.ocrSupported = ocrSupported
                form.cameraOnlyOCR = cameraOnlyOCR
                form.minProof = minProof
                form.maxProof = maxProof
                formList.add(form)

            }
        }

        // Called on an io thread (applyFormSchedulers' map), so LiveData is posted to.
        if (formList.isEmpty()) {
            toastMessage.postValue(R.string.internal_client_error)
            getShowProgressDialogLiveData().postValue(false)
            return
        }

        // Starts a separate insert subscription from inside the outer map. The progress dialog may
        // be hidden by the outer map before this insert finishes, and hidden again when it does.
        disposables.add(
            formListingInteractor.insertFormListToDB(formList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    getShowProgressDialogLiveData().postValue(false)
                }) { e ->
                    ESLog.e(TAG, "insertFormList() ${e.localizedMessage}")
                    errorResponse.value = NetworkErrorUtil.handleError(e)
                    getShowProgressDialogLiveData().value = false
                }
        )
    }

    /**
     * Each call builds a new mediator wired to a new database query for ACTIVE forms only. Null
     * emissions are ignored, so observers keep the last list.
     */
    fun getFormLiveData(appId: String): MediatorLiveData<List<DbForm>> {
        val mediatorLiveData = MediatorLiveData<List<DbForm>>()
        mediatorLiveData.addSource(
            formListingInteractor.getDBFormList(
                appId,
                FormStatus.ACTIVE.name
            )
        ) { list ->
            list?.let {
                mediatorLiveData.value = it
            }
        }
        return mediatorLiveData
    }

    /**
     * Reached from getFormSchemaDetails' callbacks on the main thread, which allows toastMessage
     * to be set directly.
     */
    private fun fetchFormData(appId: String, formId: String, formSchemaId: String) {
        getShowProgressDialogLiveData().postValue(true)
        if (AppUtil.isNetworkAvailable(getApplication())) {
            applyFormDataSchedulers(appId, formId, formSchemaId)
        } else {
            toastMessage.value = R.string.operation_requires_network
            getShowProgressDialogLiveData().postValue(false)
        }
    }

    private fun applyFormDataSchedulers(appId: String, formId: String, formSchemaId: String) {
        disposables.add(
            formListingInteractor.getSvcFormData(appId, formId, formSchemaId)
                .map {
                   // Runs on an io thread. blockingFirst() blocks that thread until the stored
                   // form data emits once, and any error it throws goes to the error handler
                   // below.
                   val formdata = formListingInteractor.updateFormDataToDB(appId, formId, formSchemaId, it)
                    formData.postValue(formdata.blockingFirst())
                    getShowProgressDialogLiveData().postValue(false)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                }) { e ->
                    ESLog.e(TAG, "applyFormDataSchedulers() ${e.localizedMessage}")
                    errorResponse.value =
                        NetworkErrorUtil.handleError(e)
                    getShowProgressDialogLiveData().postValue(false)
                }
        )
    }

    /**
     * Tries the database first. Example: two stored rows means only the first is posted. An empty
     * result, or a failed query, falls back to the server, which needs a network connection.
     */
    fun getFormSchemaDetails(appId: String, formId: String, formSchemaId: String) {
        getShowProgressDialogLiveData().postValue(true)
        disposables.add(
            formListingInteractor.getFormData(appId, formId, formSchemaId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( { FormList ->
                    if (FormList.isNotEmpty()) {
                        getShowProgressDialogLiveData().postValue(false)
                        formData.postValue(FormList.get(0))
                    } else {
                        fetchFormData(appId, formId, formSchemaId)
                    }
                }) { e ->
                    ESLog.e(TAG, "getFormSchemaDetails() ${e.localizedMessage}")
                    fetchFormData(appId, formId, formSchemaId)
                }
        )
    }

    fun submitFormSubmission(appId: String, form: FormSchemaVO,
                             formDataModel : FormDataModel,
                              entity: Entity?,)
    {
        getShowProgressDialogLiveData().postValue(true)
        // The request and the database record are built from the same inputs. Each reads the
        // current time on its own.
        offlineFormSubmission(getFormSubmissionRequest(form, formDataModel, entity),getFormSubmissionSyncDB(appId, form, formDataModel, entity), appId)
    }

    private fun getFormSubmissionRequest(
        formSchemaVO: FormSchemaVO,
        formDataModel: FormDataModel,
        entity: Entity?
    ) : FormSubmissionRequest
    {
        // The submission time is sent in seconds.
        var formSubmissionRequest = FormSubmissionRequest(
            formSchemaVO.formId,
            formSchemaVO.formSchemaId,
            entity,
            TimeUtil.getCurrentDateTimeInSeconds(),
            formDataModel)

       return formSubmissionRequest

    }

    private fun getFormSubmissionSyncDB(appId : String, formSchemaVO: FormSchemaVO, formDataModel: FormDataModel,
                                        entity: Entity?) :DbFormSubmission
    {
            val formsubmission = DbFormSubmission()
            // The id is the auth token string joined to the current second. The same value goes
            // into formSubmissionKey, the worker call and offlineFormSubmissionLiveData.
            formsubmission.id = AuthUtils.getAuthToken() + TimeUtil.getCurrentDateTimeInSeconds()
            formsubmission.appId = appId
            formsubmission.formId = formSchemaVO.formId.toString()
            formsubmission.formName = formSchemaVO.formName.toString()
            // Stores the form answers as Gson JSON, so reading them back needs the same
            // FormDataModel shape.
            formsubmission.formSubmissionData = Gson().toJson(formDataModel).toString()
            // Seconds times 1000 store milliseconds, like the other timestamps.
            formsubmission.createdOn = TimeUtil.getCurrentDateTimeInSeconds() * 1000
            formSubmissionKey = formsubmission.id

        // When an entity is given, its entityId and entityName must be non-null, or !! throws a
        // NullPointerException here.
        entity?.let {
            formsubmission.entityId = it.entityId!!
            formsubmission.entityName= it.entityName!!
        }
       // Every new record starts as not submitted.
       formsubmission.isSubmitted = false

        return formsubmission

    }

    // Stores the submission locally first, then queues it for upload
    private fun offlineFormSubmission(
        formSubmissionRequest: FormSubmissionRequest,
        formSubmissionIDB: DbFormSubmission,
        appId: String
    ) {
        // The callable returns the Single from insertSubmissionSync, and blockingGet below waits
        // for it on an io thread. A failure inside that inner Single becomes a null rowId. A
        // failure in the callable itself reaches the error handler.
        Single
            .fromCallable {
                formListingInteractor.insertSubmissionSync(formSubmissionIDB)
            }
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe({ insertSingle ->
                val rowId = try {
                    insertSingle.blockingGet()
                } catch (e: Exception) {
                    ESLog.e(TAG, "offlineFormSubmission() ${e.localizedMessage}")
                    null
                }

                // Only a non-null rowId queues the upload. The worker is queued before the id is
                // posted, so observers see the id after the upload has been scheduled.
                if (rowId != null) {

                    FormSubmissionWorker.retryFormSubmission(
                        formSubmissionRequest,
                        formSubmissionIDB.id,
                        null,
                        appId
                    )
                    offlineFormSubmissionLiveData.postValue(formSubmissionIDB.id)
                    getShowProgressDialogLiveData().postValue(false)
                } else {
                    toastMessage.postValue(R.string.internal_client_error)
                    getShowProgressDialogLiveData().postValue(false)
                }
            }) { e ->
                ESLog.e(TAG, "offlineFormSubmission() ${e.localizedMessage}")
                toastMessage.postValue(R.string.internal_client_error)
                getShowProgressDialogLiveData().postValue(false)
            }
    }

    fun observeEntityData(): MutableLiveData<List<Store>> {
        return entityData
    }

    /**
     * Builds a new StoreRepository on each call. Stores are loaded on an io thread and delivered
     * on the main thread.
     */
    fun getEntityData(){

            disposables.add(
                StoreRepository().getStores().observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(object : DisposableSingleObserver<List<Store>>() {
                        override fun onSuccess(entityList: List<Store>) {
                            entityData.value = entityList

                        }

                        override fun onError(e: Throwable) {
                            // On failure, an empty list is posted instead of nothing, so observers
                            // always get a value.
                            entityData.value = ArrayList()
                            ESLog.e(TAG, "getEntityData() ${e.localizedMessage}")

                        }
                    })
            )

    }

    /**
     * True when either bound is positive. Example: min 0 and max 3 gives true, while 0 and 0, or
     * any negative values, give false.
     */
    fun isMediaRequired(minProof: Int, maxProof: Int): Boolean {
        if (minProof > 0 || maxProof > 0) return true
        return false
    }

}
