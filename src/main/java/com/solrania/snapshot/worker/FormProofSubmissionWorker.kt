/*
 * Queues and performs the background upload of one proof media file for a form submission.
 * initializeProofSubmission first stores a DbSync record on the io scheduler, keyed by the
 * FORM_MEDIA type plus the submission id joined with the media path. Only after that insert
 * finishes does it enqueue a unique, network-constrained one-time request, replacing any pending
 * one with the same name. formProofSubmissionWork later reads the ids and path from its input
 * Data, finds that sync record and uploads the proof. On success it removes the record, updates
 * the proof status and re-fetches the submission from the server; on error it records a message
 * and retries until the attempt count reaches 4.
 */
package com.solrania.snapshot.worker

import androidx.annotation.WorkerThread
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker.Result
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest

import com.solrania.snapshot.R
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.common.AppUtil
import com.solrania.snapshot.common.AuthUtils
import com.solrania.snapshot.common.ImageUtil
import com.solrania.snapshot.common.MapUtil
import com.solrania.snapshot.common.TimeUtils
import com.solrania.snapshot.data.DbFormSubmission
import com.solrania.snapshot.data.DbSync
import com.solrania.snapshot.form.domain.FormListInteractorImpl
import com.solrania.snapshot.form.repository.FormListRepositoryImpl
import com.solrania.snapshot.network.ErrorResponse
import com.solrania.snapshot.network.FormApiErrorMessage
import com.solrania.snapshot.network.NetworkErrorUtil
import com.solrania.snapshot.network.RestAPIService

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class FormProofSubmissionWorker(val inputData: Data, val runAttemptCount: Int) :
    BaseWorker() {
    companion object {
        /**
         * Used only to tag the Timber log of a failed scheduling attempt.
         */
        private val TAG = FormProofSubmissionWorker::class.java.canonicalName
        /**
         * These three keys name entries of the blob map stored in DbSync; the worker's own Data is
         * built with separate literal keys in createUploadRequest.
         */
        const val FORM_SUBMISSION_ID = "formSubmissionId"
        const val FORM_SUBMISSION_TEMP_ID = "formSubmissionTempId"
        const val MEDIA_PATH = "mediaPath"

        //Schedules upload of form proof media
        fun initializeProofSubmission(
            formSubmissionId: String, formSubmissionTempId: String?, appId: String, mediaPath: String
        ) {
            // The enqueue in the success callback runs only after this action's insert has
            // completed, so the worker can find the sync record when it runs.
            Completable.fromAction {
                val syncRepositoryImpl = SyncRepositoryImpl()

                val dbSync = DbSync().apply {
                    // The key is the submission id joined directly to the path, e.g. "abc" and
                    // "/img/1.jpg" give "abc/img/1.jpg"; formProofSubmissionWork looks the record
                    // up with the same concatenation.
                    id =
                        syncRepositoryImpl.getSyncId(SyncType.FORM_MEDIA, formSubmissionId + mediaPath)
                    this.appId = appId
                    // fetchFormSubmission uses this secondary id, through getSyncRequestSecId, to
                    // check whether other sync requests for the submission are still pending.
                    secondaryId = formSubmissionId
                    method = SyncType.FORM_MEDIA.name
                }
                val inputDataMap = mutableMapOf(
                    FORM_SUBMISSION_ID to formSubmissionId, MEDIA_PATH to mediaPath, "appId" to appId
                )
                // The temp id is stored only when present, so the blob map may lack that key.
                formSubmissionTempId?.let { inputDataMap[FORM_SUBMISSION_TEMP_ID] = it }
                // The serialized map is what the worker later parses to recover appId.
                dbSync.blob = MapUtil.toString(inputDataMap)
                syncRepositoryImpl.insertSyncRequest(dbSync)
            }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({
                //Enqueue upload  request
                WorkerUtils.createUniqueOneTimeRequest(
                    createUploadRequest(formSubmissionId, formSubmissionTempId, mediaPath),
                SyncType.FORM_MEDIA.name + formSubmissionId + mediaPath, ExistingWorkPolicy.REPLACE
                )
            }, { Timber.tag(TAG).e(it) })

        }

        private fun createUploadRequest(
            formSubmissionId: String, formSubmissionTempId: String?, mediaPath: String
        ): OneTimeWorkRequest {
            // The request can only run while a network connection is available.
            val constraints =
                Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            val inputData = Data.Builder()
                .putString("form_submission_id", formSubmissionId)
                .putString("form_submission_temp_id", formSubmissionTempId)
                .putString("form_media_proof1", mediaPath)
                .putString("KEYTYPE", SyncType.FORM_MEDIA.name).putBoolean(AppWorker.IS_API_KEY, true)
                .build()
            return WorkerUtils.oneTimeRequestBuild(
                constraints, inputData, SyncType.FORM_MEDIA.name, SyncType.FORM.name + formSubmissionId + (formSubmissionId + mediaPath), true
            )
        }
    }

    /**
     * The auth check comes before any lookup, so an expired session never touches the sync record.
     */
    @WorkerThread
    fun formProofSubmissionWork(): Result {
        //Report auth failure if user session is expired
        if (!AuthUtils.isAuthTokenValid()) {
            RxBus.publish(RxEvent.AuthFailureException(SyncType.FORM_MEDIA.name))
            // Returning success instead of retry keeps WorkManager from rescheduling this run; the
            // published event reports the auth failure instead.
            return Result.success(Data.Builder().build())
        }
        val authToken = sharedPref.getString("auth")
        val formSubmissionId = inputData.getString("form_submission_id")
        val formSubmissionTempId = inputData.getString("form_submission_temp_id")
        val mediaPath = inputData.getString("form_media_proof1")

        // If no record exists, for example because an earlier success or a final failure removed
        // it, there is nothing to upload and the work ends as success.
        val dbSync = syncRepositoryImpl.getSyncRequest(SyncType.FORM_MEDIA, (formSubmissionId + mediaPath))
            ?: return Result.success(Data.Builder().build())
        val blob = MapUtil.toMap(dbSync.blob)
        // appId comes from the stored blob rather than from the work Data, and is asserted
        // non-null in the upload call.
        val appId = blob["appId"] as String?
        val proof = ImageUtil.getProofMultiPartBody(mediaPath)
        val formListInteractor = FormListInteractorImpl(FormListRepositoryImpl())

        val responseApi =
            MyApplication.get().uploadRetrofit.create(RestAPIService::class.java)

        // The result is assigned inside the subscribe callbacks; if neither has assigned it by the
        // time the method returns, failure is returned.
        var result: Result? = null
        responseApi.uploadProof(authToken, appId!!, formSubmissionId!!, proof).subscribe({
            updateProofDB(appId, formSubmissionId, formSubmissionTempId, formListInteractor, mediaPath!!, dbSync)
            result = Result.success()
        }, {
            val error = NetworkErrorUtil.handleError(it)
            result = handleError(error, formSubmissionId, mediaPath!!, formListInteractor, dbSync)
        })

        return result ?: Result.failure()
    }

    @WorkerThread
    internal fun updateProofDB(
        appId: String, formSubmissionId: String, formSubmissionTempId: String?,
        formInteractor: FormListInteractorImpl, mediaPath: String, sync: DbSync
    ) {

        // The sync record is removed before the fetch, so getSyncRequestSecId in
        // fetchFormSubmission no longer counts this upload as pending.
        syncRepositoryImpl.removeSyncRequest(sync)
        formInteractor.updateProofStatus(formSubmissionId, mediaPath)

        fetchFormSubmission(formSubmissionId, formSubmissionTempId, appId, formInteractor)
    }

    @WorkerThread
    private fun handleError(
        error: ErrorResponse, formSubmissionId: String, mediaPath: String,
        formInteractor: FormListInteractorImpl, sync: DbSync
    ): Result {
        when {
            // Network errors record the localized network message together with the attempt count
            // and response code.
            error.errorResourceId == R.string.net_error_msg -> {
                formInteractor.updateProofError(
                    formSubmissionId,
                    mediaPath,
                    runAttemptCount,
                    error.responseCode,
                    MyApplication.get().appContext.resources.getString(R.string.net_error_msg)
                )
            }
            // For 400 and 403, the message is chosen by handleBadRequestError from the API error
            // details.
            error.responseCode == 400 || error.responseCode == 403 -> {
                val errorMessage = handleBadRequestError(error)
                formInteractor.updateProofError(
                    formSubmissionId, mediaPath, runAttemptCount, error.responseCode, errorMessage
                )
            }
            // A 401 records no proof error and only publishes an auth failure event, but it still
            // falls through to the shared retry rule.
            error.responseCode == 401 -> {
                RxBus.publish(RxEvent.AuthFailureException(SyncType.FORM.name))
            }
            else -> {
                val errorMessage = MyApplication.get().appContext.getString(R.string.form_submission_error)
                formInteractor.updateProofError(
                    formSubmissionId, mediaPath, runAttemptCount, error.responseCode, errorMessage
                )
            }
        }
        // Every branch, including 401, ends with the same retry-or-fail decision.
        return getWorkerResult(sync)
    }

    @WorkerThread
    private fun getWorkerResult(sync: DbSync): Result {
        // Runs with runAttemptCount 0 to 3 return retry; at 4 or more the sync record is deleted
        // and the work fails, so any later run finds no record and ends at the early return.
        return if (runAttemptCount >= 4) {
            syncRepositoryImpl.removeSyncRequest(sync)
            Result.failure()
        } else Result.retry()
    }

    @WorkerThread
    private fun handleBadRequestError(error: ErrorResponse): String {
        val resources = MyApplication.get().appContext
        var errorMessage = ""

        // An error code matching none of the branches below leaves the message empty, so the
        // fallbacks that follow apply.
        if (error.apiErrorCode != null) {
            val errorCode = error.apiErrorCode

            when {
                errorCode == FormApiErrorMessage.FORM_INACTIVE.value -> errorMessage =
                    resources.getString(R.string.form_submission_inactive_error)
                errorCode == FormApiErrorMessage.UE0001.value -> errorMessage =
                    resources.getString(R.string.form_submission_invalid_error)
                // FORM_FORBIDDEN and FORM_PROOF_FORBIDDEN share one message.
                errorCode == FormApiErrorMessage.FORM_FORBIDDEN.value -> errorMessage =
                    resources.getString(R.string.form_submission_forbidden_error)
                errorCode == FormApiErrorMessage.FORM_PROOF_FORBIDDEN.value -> errorMessage =
                    resources.getString(R.string.form_submission_forbidden_error)
                errorCode == FormApiErrorMessage.FORM_ACCESS_DENIED.value -> errorMessage =
                    resources.getString(R.string.form_submission_access_denied_error)
                errorCode == FormApiErrorMessage.FORM_TARGET_SHEET_FUTURE_DATES.value -> errorMessage =
                    resources.getString(R.string.form_submission_target_sheet_future_date_error)
                errorCode == FormApiErrorMessage.FORM_TARGET_SHEET_FUTURE_MONTHS.value -> errorMessage =
                    resources.getString(R.string.form_submission_target_sheet_future_month_error)
                errorCode == FormApiErrorMessage.FORM_TARGET_SHEET_PAST_DATES.value -> errorMessage =
                    resources.getString(R.string.form_submission_target_sheet_past_date_error)
                errorCode == FormApiErrorMessage.FORM_TARGET_SHEET_PAST_MONTHS.value -> errorMessage =
                    resources.getString(R.string.form_submission_target_sheet_past_month_error)
                errorCode == FormApiErrorMessage.FORM_PROOF_GEOCODE_REQUIRED.value -> errorMessage =
                    resources.getString(R.string.form_submission_target_sheet_proof_geocode_error)
                errorCode == FormApiErrorMessage.FORM_SUBMISSION_GEOCODE_REQUIRED.value -> errorMessage =
                    resources.getString(R.string.form_submission_target_sheet_submission_geocode_error)
            }
        }

        val errorDetailsMessage = error.errorDetailsMessage
        // The isEmpty checks make each earlier source win over the later ones.
        if (errorDetailsMessage != null && errorMessage.isEmpty()) {
            errorMessage = errorDetailsMessage
        }

        val apiErrorMessage = error.apiErrorMessage
        if (apiErrorMessage != null && errorMessage.isEmpty()) {
            errorMessage = apiErrorMessage
        }

        if (errorMessage.isEmpty()) {
            errorMessage = resources.getString(R.string.form_submission_error)
        }

        return errorMessage
    }

    private fun fetchFormSubmission(
        formSubmissionId: String, formSubmissionTempId: String?, appId: String,
        formInteractor: FormListInteractorImpl
    ) {
        //Check for pending tasks
        val workerId = syncRepositoryImpl.getSyncRequestSecId(formSubmissionId)
        // The server fetch runs only when no sync request with this submission as secondary id
        // remains, i.e. after the last pending upload for it.
        if (workerId.isEmpty()) snapshotService.getFormSubmissionDetails(
            AuthUtils.getAuthToken(), appId, formSubmissionId
        ).subscribeOn(Schedulers.io()).subscribe({
            //Remove old form submission and data on fetch success
            if (formSubmissionTempId != null) {
                // Local proof files and media rows are cleared under the temp id when one exists,
                // otherwise under the server id.
                deleteProofDetails(formSubmissionTempId, formInteractor)
            } else {
                deleteProofDetails(formSubmissionId, formInteractor)
            }

            // The form record is stored as its string form in formSubmissionData.
            val formRecord = it.formRecord.toString()
            val dbFormSubmission = DbFormSubmission().apply {
                id = it.id
                this.appId = appId
                formId = it.formId
                formSubmissionData = formRecord
                it.entity?.let { response ->
                    entityId = response.id
                    entityName = response.name
                }
                it.createdBy?.let { response ->
                    createdBy = AppUtil.showValueOrUnknown(response.firstName, response.lastName)
                }

                // createdOn is converted to milliseconds, while updatedOn is stored as received.
                createdOn = TimeUtils.getMillis(it.createdOn)

                it.updatedBy?.let { response ->
                    updatedBy = AppUtil.showValueOrUnknown(response.firstName, response.lastName)
                }

                updatedOn = it.updatedOn
                isSubmitted = true
            }

            if (formSubmissionTempId != null) {
                // The temp-id row is deleted before the server copy is inserted, so the two do not
                // coexist.
                formInteractor.deleteFormSubmission(formSubmissionTempId, appId)
            }

            val uuid = formInteractor.insertFormSubmission(dbFormSubmission, appId)

            // The event carries the temp id and the uuid returned by the insert, so listeners can
            // link the old entry to the new one.
            RxBus.publish(RxEvent.EventFormSubmission(formSubmissionTempId,uuid))
        }, {
            // When the fetch fails, the local submission data and proof media are deleted anyway,
            // and a refresh event is published.
            if (formSubmissionTempId != null) {
                formInteractor.deleteFormSubmissionData(formSubmissionTempId)
                deleteProofDetails(formSubmissionTempId, formInteractor)
            } else {
                formInteractor.deleteFormSubmissionData(formSubmissionId)
                deleteProofDetails(formSubmissionId, formInteractor)
            }
            RxBus.publish(RxEvent.EventFormSubmissionRefresh(true))
        })
    }

    private fun deleteProofDetails(
        formSubmissionId: String, formInteractor: FormListInteractorImpl
    ) {
        // Each image file is deleted before the media rows are removed, because the list of proof
        // paths is read from those rows.
        for (proof in formInteractor.getProofList(formSubmissionId)) {
            ImageUtil.deleteImage(proof)
        }

        formInteractor.deleteFormSubmissionMedia(formSubmissionId)
    }

}
