/*
 * Stores proof media ids against a form submission through the interactor, and compresses picked
 * image files off the main thread. uploadProof picks a path per submission: an id that parses as a
 * number gets a media row plus a FormProofSubmissionWorker request, and any other id gets a media
 * row with a progress dialog. Both paths end in insertMediaDB, which runs the insert on the io
 * scheduler and reports through showProgressDialogLiveData and offlineProofUploadLiveData.
 * compressBitmap stands apart and hands its result back through a callback.
 */
package com.solrania.snapshot.form.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.solrania.snapshot.R
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.common.ImageUtil
import com.solrania.snapshot.data.DbSyncFormSubmissionMedia
import com.solrania.snapshot.form.domain.FormDataProofInteractor
import com.solrania.snapshot.form.domain.FormDataProofInteractorImpl
import com.solrania.snapshot.form.repository.FormDataProofRepository
import com.solrania.snapshot.form.repository.FormDataProofRepositoryImpl
import com.solrania.snapshot.view.AndroidBaseViewModel
import com.solrania.snapshot.worker.FormProofSubmissionWorker

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.Callable

class FormDataProofViewModel(application: Application) : AndroidBaseViewModel(application) {

    private val formDataProofRepository: FormDataProofRepository = FormDataProofRepositoryImpl()

    /**
     * Built from the repository above. Property initializers run top to bottom, so this
     * declaration must stay after formDataProofRepository.
     */
    private val formDataProofInteractor: FormDataProofInteractor = FormDataProofInteractorImpl(formDataProofRepository)

    private val offlineProofUploadLiveData : MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Emits once for each insert: true when insertSyncMedia returned a row result, false when it
     * returned null or the insert failed.
     */
    fun observeOfflineProofUpload(): MutableLiveData<Boolean> {
        return offlineProofUploadLiveData
    }

    /**
     * Each map entry becomes its own row and insert, and the keys are ignored. The numeric check
     * uses the same submissionId for every entry, so all entries take the same branch. An empty
     * map does nothing.
     */
    fun uploadProof(appId: String, submissionId: String,imageMap:MutableMap<Int,String>) {

            for (proof in imageMap.entries) {
                if (!isSyncSubmission(submissionId)) {
                    syncMedia(proof.value, submissionId, appId)
                } else {
                    // For a numeric submission id, the row is inserted and a worker is requested,
                    // without showing the progress dialog first.
                    val dbSyncFormSubmissionMedia = DbSyncFormSubmissionMedia()
                    dbSyncFormSubmissionMedia.formSubmissionId = submissionId
                    dbSyncFormSubmissionMedia.formMediaId = proof.value
                    insertMediaDB(dbSyncFormSubmissionMedia, true, appId)
                }
            }

    }


    private fun syncMedia(
            mediaIds: String?,
            submissionId: String,
            appId: String
    ) {
        // A null id is reported as a toast and nothing is inserted. setValue must run on the main
        // thread.
        if (mediaIds == null) {
            showToastLiveData.setValue((getApplication() as MyApplication).getString(R.string.internal_client_error))
        } else {
            insertMediaOffline(submissionId, mediaIds, appId)
        }
    }


    private fun getMediaIds(proof1Path: String?, proof2Path: String?): String? {
        var mediaIds: String? = null
        var proof1Path = proof1Path
        var proof2Path = proof2Path
        proof1Path = proof1Path ?: mediaIds
        if (proof2Path != null) {
            if (proof1Path != null) {
                proof2Path = proof1Path + "," + proof2Path
            }
        } else {
            proof2Path = proof1Path
        }
        mediaIds = proof2Path
        return mediaIds
    }


    private fun insertMediaOffline(
            formSubmissionId: String,
            mediaIds: String,
            appId: String
    ) {
        // Hidden again by either callback in insertMediaDB.
        showProgressDialogLiveData.postValue(true)
        val dbSyncFormSubmissionMedia = DbSyncFormSubmissionMedia()
        dbSyncFormSubmissionMedia.formSubmissionId = formSubmissionId
        dbSyncFormSubmissionMedia.formMediaId = mediaIds
        insertMediaDB(dbSyncFormSubmissionMedia, false, appId)
    }

    private fun insertMediaDB(
            dbSyncFormSubmissionMedia: DbSyncFormSubmissionMedia,
            initiateWorkRequest: Boolean,
            appId: String
    ) {


        // insertSyncMedia returns a Single, so the outer Single emits that inner Single and the
        // success handler unwraps it with blockingGet. An exception thrown by insertSyncMedia
        // itself goes to the error handler instead.
        Single.fromCallable(Callable {
            formDataProofInteractor.insertSyncMedia(
                dbSyncFormSubmissionMedia
            )
        })
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe({ singleResponse ->
                val response: Long? = try {
                    // A failure of the inner insert is printed and turned into null, which becomes
                    // false below.
                    singleResponse.blockingGet()
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                showProgressDialogLiveData.postValue(false)
                if (response != null) {
                    // postValue keeps only the latest value until the main thread runs it, so
                    // inserts that finish close together can reach observers as a single emission.
                    offlineProofUploadLiveData.postValue(true)
                } else {
                    offlineProofUploadLiveData.postValue(false)
                }
                // The worker is requested even when the insert returned null or failed.
                if (initiateWorkRequest) {
                    FormProofSubmissionWorker.initializeProofSubmission(
                        dbSyncFormSubmissionMedia.formSubmissionId,
                        null,
                        appId,
                        dbSyncFormSubmissionMedia.formMediaId
                    )
                }
                showProgressDialogLiveData.postValue(false)
            }, { error ->
                error.printStackTrace()
                showProgressDialogLiveData.postValue(false)
                offlineProofUploadLiveData.postValue(false)
            })
    }

    // A submission id that parses as a number marks a synced submission
    private fun isSyncSubmission(formSubmissionId: String): Boolean {
        return try {
            // The parsed value is discarded, and only whether parsing throws matters. For example,
            // "1024" and "3.5" give true, while "a1b2" gives false.
            formSubmissionId.toDouble()
            true
        } catch (e: NumberFormatException) {
            false
        }

    }

    /**
     * Returns the subscription so the caller can dispose it if compression must be abandoned.
     */
    fun compressBitmap(
            position:Int,
            file: File,
        onBitmapConverted: (File,Int) -> Unit
    ): Disposable {
        showProgressDialogLiveData.postValue(true)
        return Single.fromCallable {
            ImageUtil.getCustomCompress(
                    file,
                MyApplication.get().appContext
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { compressedFile ->
                    if (compressedFile != null) {
                        // A null result skips the callback. The position comes back unchanged, so
                        // the caller can tell which slot the file belongs to.
                        onBitmapConverted.invoke(compressedFile,position)
                    }
                    showProgressDialogLiveData.postValue(false)
                }, {
                    // On failure the callback is never invoked, and only the dialog is hidden.
                    it.printStackTrace()
                    showProgressDialogLiveData.postValue(false)
                }
            )
    }

}
