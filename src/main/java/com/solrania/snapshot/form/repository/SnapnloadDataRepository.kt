/*
 * Supplies a form library with autocomplete values for input fields, proof-upload status and an
 * authenticated image loader. fetchInputFields routes each data type to either the local store
 * database or a network search. Each result list is converted to ColumnClass rows and posted into
 * that type's MutableLiveData in searchResults. observeInputFields exposes that LiveData, and
 * getPossibleValues reads its current value synchronously. Every subscription is held in
 * disposables, and searches keeps each type's latest network request so a new query cancels the
 * old one. Proof status and refresh block on database queries, and errors are acted on only when
 * the response code is 401.
 */
package com.solrania.snapshot.form.repository

import androidx.lifecycle.MutableLiveData

import com.solrania.logging.ESLog
import com.solrania.snapnload.integration.DomainKnowledgeInterface
import com.solrania.snapnload.model.FormViewModel
import com.solrania.snapnload.ocr.model.ColumnClass
import com.solrania.snapshot.R
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.common.AppUtil
import com.solrania.snapshot.common.AuthUtils
import com.solrania.snapshot.common.model.EntityResponse
import com.solrania.snapshot.data.DbSyncFormSubmissionMedia
import com.solrania.snapshot.data.StoreRepository
import com.solrania.snapshot.form.domain.FormListInteractor
import com.solrania.snapshot.form.domain.FormListInteractorImpl
import com.solrania.snapshot.form.domain.FormSubmissionListInteractor
import com.solrania.snapshot.form.domain.FormSubmissionListInteractorImpl
import com.solrania.snapshot.form.model.request.DataSetRequest
import com.solrania.snapshot.form.model.response.DataSetResponse
import com.solrania.snapshot.form.model.response.MaterialResponse
import com.solrania.snapshot.network.DefaultNetworkHandler
import com.solrania.snapshot.network.ErrorResponse
import com.solrania.snapshot.network.NetworkErrorUtil
import com.solrania.snapshot.task.model.Store
import com.solrania.snapshot.worker.FormProofSubmissionWorker
import com.solrania.snapshot.worker.RxBus
import com.solrania.snapshot.worker.RxEvent
import com.solrania.snapshot.worker.SyncType
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso

import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

class SnapnloadDataRepository : DomainKnowledgeInterface {

    /**
     * Read once at construction, so a later change to the stored app id is not seen by this
     * instance; it feeds the dataset search, proof URL and worker calls.
     */
    private var appId: String = MyApplication.get().sharedPref.getString("appId")
    private val toast = MyApplication.get().toast
    private val context = MyApplication.get().appContext
    /**
     * Owns every subscription made here, including the ones also tracked in searches.
     */
    private val disposables = CompositeDisposable()
    // The request in flight for each data type, replaced by each new query.
    private val searches = HashMap<String, Disposable>()
    private val formListRepository: FormListRepository = FormListRepositoryImpl()
    // The last search results of each data type.
    private val searchResults = HashMap<String, MutableLiveData<List<ColumnClass>>>()
    private val formListingInteractor: FormListInteractor =
        FormListInteractorImpl(formListRepository)
    private val formSubmissionListRepository: FormSubmissionListRepository =
        FormSubmissionListRepositoryImpl()
    private val formSubmissionListingInteractor: FormSubmissionListInteractor =
        FormSubmissionListInteractorImpl(formSubmissionListRepository)


    override fun searchInputFields(
        dataType: String?,
        queryString: String?,
        filters: MutableMap<String, String>?
    ): MutableList<ColumnClass> {
        // queryString and filters are ignored; the result is a new mutable copy of whatever the
        // last fetchInputFields posted for the type.
        return getPossibleValues(dataType).toMutableList()
    }

    override fun hasPossibleValues(dataType: String?): Boolean {
        return getPossibleValues(dataType).isNotEmpty()
    }

    // The values of the last search (fetchInputFields) for the data type; empty before any search.
    override fun getPossibleValues(dataType: String?): List<ColumnClass> {
        // postValue delivers asynchronously, so right after a fetch this can still return the
        // previous list, or empty if no value has arrived.
        return searchResults[dataType]?.value ?: emptyList()
    }

    override fun getPossibleValuesWithMessage(dataType: String?): List<ColumnClass> {
        return getPossibleValues(dataType)
    }

    override fun getToolbarSubtitle(): String {
        return MyApplication.get().sharedPref.getString("appName")
    }

    override fun getProofSubmissionStatus(formSubmissionId: String): Int {
        // Blocks the calling thread until the io-scheduled query finishes; the codes are 0, 1 or
        // -1 as derived in getFormSubmissionStatusDB.
        return getFormSubmissionStatusDB(formSubmissionId).blockingGet()
    }

    override fun refreshProofUpload(formSubmissionId: String) {

        val formMediaList = getFormSubmissionSyncDB(formSubmissionId).blockingGet()
        if (formMediaList.isEmpty()) return

        // Only the first sync row is used, and its formMediaId holds comma-separated ids; "a,b"
        // starts two worker submissions, one for a and one for b.
        formMediaList[0].formMediaId.split(",").forEach { mediaId ->
            FormProofSubmissionWorker.initializeProofSubmission(
                formSubmissionId,
                null,
                appId,
                mediaId
            )
        }
    }

    override fun log(tag: String, message: String) {
        ESLog.e(tag, message)
    }

    override fun mockFormViewModel(): FormViewModel {
        TODO("Its for mock the data in library for testing. It never use it here")
    }

    override fun initializePicasso(): Picasso {
        val builder = OkHttpClient.Builder()
        // The token is read on every request rather than once, so each image download carries the
        // token current at that moment.
        builder.addInterceptor { chain ->
            val newRequest = chain.request().newBuilder()
                .header("x-access-token", AuthUtils.getAuthToken())
                .header("x-app-name", "ss").build()
            chain.proceed(newRequest)
        }
        val client = builder.build()

        return Picasso.Builder(context).downloader(
            OkHttp3Downloader(client)
        ).build()
    }

    override fun getProofURL(formSubmissionId: String, proofId: String): String {
        // For appId app1, submission s1 and proof p2 the path appended to the server URL is
        // api/app1/forms/submissions/s1/media/p2.
        return MyApplication.serverUrl("https://app.example/") + "api/$appId/forms/submissions/${formSubmissionId}/media/${proofId}"
    }

    override fun observeInputFields(dataType: String): MutableLiveData<List<ColumnClass>> {
        // getOrPut guarantees one LiveData per type, shared by observers and by
        // generateInputFieldData, even if a fetch completes before anyone observes.
        return searchResults.getOrPut(dataType) { MutableLiveData() }
    }

    override fun fetchInputFields(dataType: String, queryString: String) {
        when (dataType) {
            "ENTITY" -> {
                getEntity(queryString)
            }
            "MATERIAL" -> {
                fetchMaterialAutoCompleteResult(queryString)
            }
            else -> {
                // For "DATASET/regions" a dataset search runs; any other unknown type is ignored
                // and posts nothing.
                if (dataType.startsWith("DATASET/")) {
                    fetchDataSetAutoCompleteResult(dataType, queryString)
                }
            }
        }
    }

    private fun getEntity(queryString: String) {
        val role = MyApplication.get().sharedPref.getString("rle")
        // Admins query the server when online; offline admins and all non-admins get the locally
        // stored list instead.
        if (AppUtil.isAdmin(role)) {
            if (AppUtil.isNetworkAvailable(context)) {
                fetchEntityAutoCompleteResult(queryString)
            } else {
                getEntityListLocal(true)
            }
        } else {
            getEntityListLocal(false)
        }
    }

    private fun getEntityListLocal(isAdmin: Boolean) {
        // The local store list is not filtered by the query string; every stored store is posted.
        disposables.add(
            StoreRepository().getStores()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ storeList ->
                    if (isAdmin && storeList.isEmpty()) {
                        val message = context.getString(R.string.operation_requires_network)
                        toast.showToastLong(message)
                    }
                    generateInputFieldData("ENTITY", storeList)
                }, {
                    showError(NetworkErrorUtil.handleError(it))
                })
        )
    }

    private fun fetchEntityAutoCompleteResult(queryString: String) {
        // CompositeDisposable.remove also disposes, so a slower earlier response can no longer
        // overwrite the results of the newer query.
        searches.remove("ENTITY")?.let { disposables.remove(it) }
        disposables.add(
            formListingInteractor.getEntityList(queryString)
                .debounce(400L, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it != null && it.isSuccessful) {
                        generateInputFieldData("ENTITY", it.body()!!.results!!)
                    } else {
                        // Results are cleared before the error is handled so an old list does not
                        // stay visible after a failed search.
                        generateInputFieldData("ENTITY", listOf<EntityResponse>())
                        val errorResponse = ErrorResponse(
                            DefaultNetworkHandler().handleApiError(
                                it.code(),
                                it.errorBody()!!
                            )
                        )
                        // The status code is copied onto the error so showError can recognise 401.
                        errorResponse.responseCode = it.code()
                        showError(errorResponse)
                    }
                }, {
                    showError(NetworkErrorUtil.handleError(it))
                }).also { searches["ENTITY"] = it }
        )
    }

    private fun <T> generateInputFieldData(dataType: String, storeList: List<T>) {
        // postValue may be called from any thread; the LiveData value is set later on the main
        // thread.
        observeInputFields(dataType).postValue(getColumnList(storeList))
    }

    private fun <T> getColumnList(entityList: List<T>): MutableList<ColumnClass> {
        val list = mutableListOf<ColumnClass>()
        entityList.forEach {
            // Items of any other type are skipped, so the returned list can be shorter than the
            // input.
            when (it) {
                is EntityResponse -> {
                    list.add(ColumnClass(it.name, it.kid))
                }
                is Store -> {
                    list.add(ColumnClass(it.name, it.kid))
                }
                is DataSetResponse -> {
                    list.add(ColumnClass(it.value, it.id))
                }
                is MaterialResponse -> {
                    list.add(ColumnClass(it.name, it.mId))
                }
            }
        }
        return list
    }

    private fun fetchDataSetAutoCompleteResult(dataType: String, queryString: String) {
        // Takes the text after the last slash: "DATASET/regions" gives "regions" and "DATASET/a/b"
        // gives "b"; trim then removes surrounding spaces.
        val forUrl =
            dataType.substring(dataType.lastIndexOf('/') + 1)
        val setUrl = forUrl.trim()
        val dataSetRequest = DataSetRequest(queryString)

        // Keyed by the full data type, so searches on different datasets do not cancel each other.
        searches.remove(dataType)?.let { disposables.remove(it) }
        disposables.add(
            formListingInteractor.getDataSetList(appId, setUrl, dataSetRequest)
                .debounce(400L, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    generateInputFieldData(dataType, it)
                }, {
                    showError(NetworkErrorUtil.handleError(it))
                }).also { searches[dataType] = it }
        )
    }

    private fun getFormSubmissionStatusDB(formSubmissionId: String): Maybe<Int> {
        return formSubmissionListingInteractor.getMediaIDs(formSubmissionId)
            .flatMap { mediaDbList ->

                /**
                 * @return 0 -> Proof upload success (no media pending)
                 * 1 -> Proof upload in progress
                 * -1 -> Proof upload failure
                 */
                val status: Maybe<Int>
                // No media rows means nothing is pending, so the status is 0.
                if (mediaDbList.isEmpty()) {
                    status = Maybe.fromCallable { 0 }
                } else {
                    // Only the first media row decides the status of the whole submission.
                    status = getMediaStatus(mediaDbList[0])
                }
                status
            }
            .subscribeOn(Schedulers.io())
    }

    private fun getMediaStatus(syncFormSubmissionMedia: DbSyncFormSubmissionMedia): Maybe<Int> {
        // attemptCount of 4 or more gives -1 (failure); 0 to 3 gives 1 (still in progress).
        return if (syncFormSubmissionMedia.attemptCount >= 4) {
            Maybe.fromCallable { -1 }
        } else {
            Maybe.fromCallable { 1 }
        }
    }

    private fun getFormSubmissionSyncDB(formSubmissionId: String): Maybe<List<DbSyncFormSubmissionMedia>> {
        return formSubmissionListingInteractor.getSyncMediaIDs(formSubmissionId)
            .flatMap {
                // Re-emits the same list unchanged, so the result is just the query moved onto the
                // io scheduler.
                Maybe.fromCallable { it }
            }
            .subscribeOn(Schedulers.io())
    }

    private fun fetchMaterialAutoCompleteResult(queryString: String) {
        searches.remove("MATERIAL")?.let { disposables.remove(it) }
        disposables.add(
            formListingInteractor.getMaterialList(queryString)
                .debounce(400L, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    generateInputFieldData("MATERIAL", it.results!!)
                }, {
                    showError(NetworkErrorUtil.handleError(it))
                }).also { searches["MATERIAL"] = it }
        )
    }

    private fun showError(it: ErrorResponse) {
        // Only a 401 triggers any reaction, an auth-failure event tagged with the FORM sync type;
        // every other error is dropped without a message.
        if (401 == it.responseCode) {
            RxBus.publish(RxEvent.AuthFailureException(SyncType.FORM.name))
        }
    }
}
