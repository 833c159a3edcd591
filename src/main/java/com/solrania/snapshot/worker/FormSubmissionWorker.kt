/*
 * Sends one queued form submission to the server in a background job and brings local data in line
 * with the outcome. formSubmissionWork finds the sync record for the temporary submission id given
 * in the input data and decodes its JSON payload and key/value blob. It then calls the submission
 * service with two consumers: on success the temporary local row is replaced by the server's copy,
 * proof uploads are scheduled and the sync record is dropped; on failure an error is stored or the
 * record is kept for a retry. The consumers write into local variables that are read right after
 * subscribe returns, so they hold the outcome only when the call emits on the calling thread.
 * retryFormSubmission rewrites the sync record and enqueues a unique, network-constrained request
 * built by createWorkRequest.
 */
package com.solrania.snapshot.worker

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import com.google.gson.Gson
import com.solrania.snapshot.R
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.common.AppUtil
import com.solrania.snapshot.common.AuthUtils
import com.solrania.snapshot.common.MapUtil
import com.solrania.snapshot.common.TimeUtils
import com.solrania.snapshot.data.DbFormSubmission
import com.solrania.snapshot.data.DbSync
import com.solrania.snapshot.form.domain.FormListInteractorImpl
import com.solrania.snapshot.form.model.request.FormSubmissionRequest
import com.solrania.snapshot.form.model.response.FormSubmissionListItemResponse
import com.solrania.snapshot.form.repository.FormListRepositoryImpl
import com.solrania.snapshot.network.ErrorResponse
import com.solrania.snapshot.network.FormApiErrorMessage
import com.solrania.snapshot.network.NetworkErrorUtil
import com.solrania.snapshot.task.domain.TaskInteractorImpl
import com.solrania.snapshot.task.repository.TaskRepositoryImpl
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * The input data must carry "form_submission_temp_id", the key createWorkRequest writes; the sync
 * record and every local row here are looked up by that temporary id.
 */
class FormSubmissionWorker(val inputData: Data) : BaseWorker() {
    fun formSubmissionWork(): ListenableWorker.Result {
        Timber.tag(TAG).i("FormSubmissionWork")
        // An invalid token ends the run with an empty success result after an auth-failure event
        // is published, so WorkManager does not retry it; the sync record is left in place.
        if (!AuthUtils.isAuthTokenValid()) {
            RxBus.publish(RxEvent.AuthFailureException(SyncType.FORM.name))
            return ListenableWorker.Result.success(Data.Builder().build())
        }
        val authToken = sharedPref.getString("auth")
        val formSubmissionTempId = inputData.getString("form_submission_temp_id")
        // With no matching record, nothing is sent and the run returns an empty success result at
        // the end of the method.
        val syncRequest: DbSync? = syncRepositoryImpl.getSyncRequest(SyncType.FORM, formSubmissionTempId)

        if (syncRequest != null) {
            // The payload holds the request as Gson JSON, in the form retryFormSubmission writes
            // it.
            val request: FormSubmissionRequest =
                gson.fromJson(syncRequest.paylod, FormSubmissionRequest::class.java)
            // serialized server response on success, serialized error response on failure
            var errorMessage: String? = null
            // Its being non-null is what marks the run as successful in the output data built
            // below.
            var seriealizeData: String? = null
            var errorResponse: ErrorResponse? = null
            val formListRepositoryImpl = FormListRepositoryImpl()
            val formListInteractor = FormListInteractorImpl(formListRepositoryImpl)
            val taskInteractor = TaskInteractorImpl(TaskRepositoryImpl())
            // The blob is the map retryFormSubmission stores under the keys formSubmissionId,
            // taskId and appId; a missing task is stored as an empty string, so taskId is then ""
            // rather than null.
            val blobMap = MapUtil.toMap(syncRequest.blob)
            val taskId = blobMap["taskId"] as String?
            val appId = blobMap["appId"] as String?
            snapshotService.doFormSubmission(authToken, appId!!, request)
                .subscribe(object : Consumer<FormSubmissionListItemResponse> {
                    // Runs when the server accepts the submission; response.id is the permanent id
                    // that replaces the temporary one.
                    override fun accept(response: FormSubmissionListItemResponse) {
                        val gson = Gson()
                        seriealizeData = gson.toJson(response)
                        val serverSubmissionId = response.id
                        // If either id is missing, nothing below runs and the sync record stays
                        // queued.
                        if (serverSubmissionId != null && formSubmissionTempId != null) {
                            // Lets listeners map the temporary id to the server id before the
                            // local rows change.
                            RxBus.publish(
                                RxEvent.EventNotifyProofs(
                                    formSubmissionTempId,
                                    serverSubmissionId
                                )
                            )
                            // Proofs are still stored under the temporary id, so each one is
                            // handed to its own worker along with the server id it must be
                            // attached to.
                            val proofSubmissions =
                                formListInteractor.getProofList(formSubmissionTempId)
                            proofSubmissions?.forEach { proofSubmission ->
                                FormProofSubmissionWorker.initializeProofSubmission(
                                    serverSubmissionId, formSubmissionTempId, appId,
                                    proofSubmission
                                )
                            }
                            if (proofSubmissions.isEmpty()) {
                            }
                            /**
                             * update the task status
                             */
                            if (taskId != null) {
                                // The task's submitted flag is cleared and a reload event is sent
                                // for the task.
                                taskInteractor.updateFormSubmittedFlag(taskId, false)
                                RxBus.publish(
                                    RxEvent.EventTaskReload(
                                        RxEvent.TaskEvent.FORM_UPDATE.name,
                                        taskId
                                    )
                                )
                            }
                            val formRecord = response.formRecord
                            // The form record is stored as its toString text, not as Gson JSON.
                            val jsonString: String = formRecord.toString()
                            val payload = DbFormSubmission()
                            payload.id = response.id
                            payload.appId = appId
                            payload.formId = response.formId
                            payload.formSubmissionData = jsonString
                            response.entity?.let {
                                payload.entityId = it.id
                                payload.entityName = it.name
                            }
                            response.createdBy?.let {
                                // Builds a display name from the creator's first and last names.
                                payload.createdBy = AppUtil.showValueOrUnknown(
                                    response.createdBy!!.firstName,
                                    response.createdBy!!.lastName
                                )
                            }
                            // createdOn is turned into milliseconds, while updatedOn below is
                            // copied as the response gives it.
                            payload.createdOn =
                                TimeUtils.getMillis(response.createdOn)
                            response.updatedBy?.let {
                                payload.updatedBy = AppUtil.showValueOrUnknown(
                                    response.updatedBy!!.firstName,
                                    response.updatedBy!!.lastName
                                )
                            }
                            payload.updatedOn = response.updatedOn
                            // The temporary row is deleted before the server copy is inserted, so
                            // the list never shows the same submission twice.
                            formListInteractor.deleteFormSubmission(formSubmissionTempId, appId)
                            val formSubmission =
                                formListInteractor.insertFormSubmission(payload, appId)
                            // The event carries the temporary id so observers can swap the old row
                            // for the returned one.
                            RxBus.publish(
                                RxEvent.EventFormSubmission(
                                    formSubmissionTempId,
                                    formSubmission
                                )
                            )
                            // The sync record is removed only after the local data has been
                            // updated; if anything above throws, it stays queued.
                            syncRepositoryImpl.removeSyncRequest(syncRequest)

                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(throwable: Throwable) {
                        // Turns the throwable into a response code, API error code and message,
                        // and a resource id for network errors.
                        errorResponse = NetworkErrorUtil.handleError(throwable)
                        val gson = Gson()
                        errorMessage = gson.toJson(errorResponse)
                        // 400 and 403 count as final: the error is stored for the user and the
                        // sync record is dropped, so the submission is not sent again.
                        if (errorResponse?.responseCode == 400 || errorResponse?.responseCode == 403) {
                            handleBadRequestError(
                                errorResponse!!,
                                formListInteractor,
                                formSubmissionTempId!!
                            )
                            syncRepositoryImpl.removeSyncRequest(syncRequest)
                        }
                        else if (errorResponse?.responseCode == 401) {
                            // On 401 the record is kept; the check after subscribe then schedules
                            // a retry.
                            RxBus.publish(RxEvent.AuthFailureException(SyncType.FORM.name))
                        } else {
                            // Every other failure keeps the sync record and stores a message: a
                            // 500 always gets the generic text, other codes use the server message
                            // when it is non-empty. For example, 500 with message "x" gives the
                            // generic text, 422 with "x" gives "x", and 422 with no message gives
                            // the generic text.
                            var errorMsg: String? = null
                            // A missing API error code is stored as an empty string.
                            val errorCode = errorResponse?.apiErrorCode ?: ""
                            if (!errorResponse?.apiErrorMessage.isNullOrEmpty()) {
                                if (errorResponse?.responseCode == 500) {
                                    errorMsg = MyApplication.get().appContext
                                        .getString(R.string.form_submission_error)
                                } else {
                                    errorMsg = errorResponse?.apiErrorMessage
                                }
                            } else {
                                errorMsg = MyApplication.get().appContext
                                    .getString(R.string.form_submission_error)
                            }

                            formListInteractor.updateFormSubmissionError(
                                formSubmissionTempId!!,
                                errorCode,
                                errorMsg!!
                            )
                            RxBus.publish(
                                RxEvent.EventFormSubmissionError(
                                    formSubmissionTempId,
                                    errorCode,
                                    errorMsg
                                )
                            )
                        }
                        // Every failure branch clears the task's submitted flag and reloads the
                        // task, as on success.
                        if (taskId != null) {
                            taskInteractor.updateFormSubmittedFlag(taskId, false)
                            RxBus.publish(
                                RxEvent.EventTaskReload(
                                    RxEvent.TaskEvent.FORM_UPDATE.name,
                                    taskId
                                )
                            )
                        }
                    }
                })
            // Since && binds tighter than ||, this reads (network error) or (401), and each side
            // checks that an error exists. Only those two cases rewrite the sync record and
            // enqueue a new request; either way the result returned is the same.
            if (errorResponse != null && errorResponse!!.errorResourceId == R.string.net_error_msg || errorResponse != null && errorResponse!!.responseCode == 401) {
                retryFormSubmission(request, formSubmissionTempId!!, taskId, appId)
                return ListenableWorker.Result.success(
                    WorkerUtils.createOutputData(seriealizeData != null, seriealizeData, errorMessage)
                )
            }
            return ListenableWorker.Result.success(
                WorkerUtils.createOutputData(seriealizeData != null, seriealizeData, errorMessage)
            )
        }
        return ListenableWorker.Result.success(Data.Builder().build())
    }

    /**
     * Picks a message for a 400 or 403 error in this order: the text for a known API error code,
     * then the error details, then the API message, then the generic text. For example, unknown
     * code "E9" with details "bad date" stores code "E9" with message "bad date".
     */
    private fun handleBadRequestError(
        errorResponse: ErrorResponse,
        formListInteractor: FormListInteractorImpl,
        formSubmissionTempId: String
    ) {
        val context = MyApplication.get().appContext
        var errorCode = ""
        var errorMessage = ""
        // The code stays an empty string when the response has none; unknown codes are kept as
        // they are but get no mapped text.
        errorResponse.apiErrorCode?.let {
            errorCode = it
            if (it == FormApiErrorMessage.FORM_INACTIVE.value) {
                errorMessage = context.getString(R.string.form_submission_inactive_error)
            } else if (it == FormApiErrorMessage.UE0001.value) {
                errorMessage = context.getString(R.string.form_submission_invalid_error)
            } else if (it == FormApiErrorMessage.FORM_FORBIDDEN.value) {
                errorMessage = context.getString(R.string.form_submission_forbidden_error)
            }else if (it == FormApiErrorMessage.FORM_ACCESS_DENIED.value) {
                errorMessage = context.getString(R.string.form_submission_access_denied_error)
            }else if (it == FormApiErrorMessage.FORM_TARGET_SHEET_FUTURE_DATES.value) {
                errorMessage = context.getString(R.string.form_submission_target_sheet_future_date_error)
            }else if (it == FormApiErrorMessage.FORM_TARGET_SHEET_FUTURE_MONTHS.value) {
                errorMessage = context.getString(R.string.form_submission_target_sheet_future_month_error)
            }else if (it == FormApiErrorMessage.FORM_TARGET_SHEET_PAST_DATES.value) {
                errorMessage = context.getString(R.string.form_submission_target_sheet_past_date_error)
            }else if (it == FormApiErrorMessage.FORM_TARGET_SHEET_PAST_MONTHS.value) {
                errorMessage = context.getString(R.string.form_submission_target_sheet_past_month_error)
            }else if (it == FormApiErrorMessage.FORM_PROOF_GEOCODE_REQUIRED.value) {
                errorMessage = context.getString(R.string.form_submission_target_sheet_proof_geocode_error)
            }else if (it == FormApiErrorMessage.FORM_SUBMISSION_GEOCODE_REQUIRED.value) {
                errorMessage = context.getString(R.string.form_submission_target_sheet_submission_geocode_error)
            }
        }
        // Each fallback applies only while the message is still empty, so an earlier source wins,
        // and an empty-string detail does not block the API message.
        errorResponse.errorDetailsMessage?.let {
            if (errorMessage.isEmpty()) {
                errorMessage = it
            }
        }
        errorResponse.apiErrorMessage?.let {
            if (errorMessage.isEmpty()) {
                errorMessage = it
            }
        }
        if (errorMessage.isEmpty()) {
            errorMessage = context.getString(R.string.form_submission_error)
        }
        // Stores and publishes the same code and message pair, so the local row and listeners show
        // the same error.
        formListInteractor.updateFormSubmissionError(
            formSubmissionTempId,
            errorCode,
            errorMessage
        )
        RxBus.publish(
            RxEvent.EventFormSubmissionError(
                formSubmissionTempId,
                errorCode,
                errorMessage
            )
        )
    }

    companion object {
        /**
         * Blob key for the temporary submission id.
         */
        const val FORM_SUBMISSION_ID = "formSubmissionId"
        /**
         * Blob key for the task id, the same key formSubmissionWork reads.
         */
        const val TASK_ID = "taskId"
        private val TAG = FormSubmissionWorker::class.java.canonicalName
        /**
         * Queues a submission for sending: saves it as a sync record, then enqueues the work
         * request that will read it back.
         */
        fun retryFormSubmission(
            formSubmissionRequest: FormSubmissionRequest, formSubmissionId: String,
            taskId: String?, appId: String
        ) {
            // The database write runs on the IO scheduler, and the enqueue callback runs on the
            // main thread.
            Completable.fromAction {
                val syncRepositoryImpl = SyncRepositoryImpl()
                val syncRequest = DbSync()
                // The id comes from getSyncId for the same type and temporary id that
                // formSubmissionWork uses to find the record.
                syncRequest.id = syncRepositoryImpl.getSyncId(SyncType.FORM, formSubmissionId)
                syncRequest.appId = appId
                syncRequest.method = SyncType.FORM.name
                val gson = Gson()
                val joPayload = gson.toJson(formSubmissionRequest)
                // Written as Gson JSON so that formSubmissionWork can decode it back into a
                // FormSubmissionRequest.
                syncRequest.paylod = joPayload.toString()
                val blobMap = mapOf(
                    FORM_SUBMISSION_ID to formSubmissionId,
                    TASK_ID to (taskId ?: ""),
                    "appId" to appId
                )
                // appId is stored here because the worker reads it from the blob and asserts it
                // non-null before sending.
                syncRequest.blob = MapUtil.toString(blobMap)
                syncRepositoryImpl.insertSyncRequest(syncRequest)

            }.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // Enqueues only after the record has been stored; the unique name FORM plus
                    // the temporary id, with REPLACE, replaces any pending job for the same
                    // submission. If the insert fails, the error is logged and nothing is
                    // enqueued.
                    WorkerUtils.createUniqueOneTimeRequest(
                        this.createWorkRequest(
                            formSubmissionRequest,
                            formSubmissionId
                        ),
                        SyncType.FORM.name + formSubmissionId, ExistingWorkPolicy.REPLACE
                    )
                }, { e ->
                    Timber.tag(TAG).e(e)
                })
        }

        /**
         * The request body is not put into the work data; only the temporary id travels, and the
         * worker reloads the payload from the sync record.
         */
        internal fun createWorkRequest(
            formSubmissionRequest: FormSubmissionRequest,
            formSubmissionId: String
        ): OneTimeWorkRequest {
            // The job will not start until a network connection is available.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val gson = Gson()
            val payload = gson.toJson(formSubmissionRequest).toString()
            // "form_submission_temp_id" must match the key formSubmissionWork reads from its input
            // data.
            val map = Data.Builder().putString("form_submission_temp_id", formSubmissionId).putString("KEYTYPE", SyncType.FORM.name)
                .putBoolean(AppWorker.IS_API_KEY, true).build()
            // The unique name passed here matches the one retryFormSubmission uses when it
            // enqueues the request.
            return WorkerUtils.oneTimeRequestBuild(
                constraints,
                map,
                SyncType.FORM.name,
                SyncType.FORM.name + formSubmissionId,
                true
            )
        }
    }
}
