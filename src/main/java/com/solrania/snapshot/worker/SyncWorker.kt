/*
 * Replays pending sync requests. Each stored sync row's method name picks one of the task or form
 * workers, and its JSON payload and blob map supply that worker's arguments. The scan runs on the
 * io scheduler, and rows whose method matches no branch are passed over. deleteSyncTaskRequests
 * goes straight to the repository and shares no state with the replay.
 */
package com.solrania.snapshot.worker

import com.google.gson.Gson
import com.solrania.snapshot.common.MapUtil
import com.solrania.snapshot.form.model.request.FormSubmissionRequest
import com.solrania.snapshot.task.model.TaskEditRequest
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class SyncWorker {

    /**
     * if requests exists in sync table
     * the trigger the sync workmanager class to clean the pending sync requests
     */
    fun triggerWorkManagerIfNeeded() {
        Timber.d("triggerWorkManagerIfNeeded")
        try {
            // Runs on the io scheduler. The try block covers only building and subscribing, so an
            // exception thrown inside this action is not caught here; the error consumer logs it.
            Completable.fromAction {
                // A null list from the repository means nothing is replayed, because the ?. below
                // skips the loop.
                val syncList = SyncRepositoryImpl().getSyncs()
                syncList?.forEach { o ->
                    val blobData = MapUtil.toMap(o.blob)
                    val methodName = o.method
                    if (methodName == SyncType.TASK_RESCHEDULE.name) {
                        val taskEditRequest =
                            Gson().fromJson(o.paylod, TaskEditRequest::class.java)
                        TaskRescheduleWorker.rescheduleWork(
                            taskEditRequest,
                            taskEditRequest.taskId ?: "",
                            blobData["appId"] as String? ?: ""
                        )
                    } else if (methodName == SyncType.TASK_STATUS_CHANGE.name) {
                        val payLoadData = MapUtil.toMap(o.paylod)
                        TaskStatusChangeWorker.taskStatusChangeWork(
                            payLoadData["taskId"] as String? ?: "",
                            payLoadData["status"] as String? ?: "",
                            blobData["appId"] as String? ?: ""
                        )
                    } else if (methodName == SyncType.TASK_DOWNLOAD.name) {
                        // pageIndex is stored as a string, the way TaskDownloadWorker.downloadTask
                        // writes it. An absent value means page 0, and a non-numeric value would
                        // throw NumberFormatException out of the action.
                        val payLoadData = MapUtil.toMap(o.paylod)
                        TaskDownloadWorker.downloadTask(
                            (payLoadData["pageIndex"] as String? ?: "0").toInt(),
                            payLoadData["fromDate"] as String? ?: "",
                            blobData["appId"] as String? ?: ""
                        )
                    } else if (methodName == SyncType.FORM.name) {
                        val formSubmissionRequest =
                            Gson().fromJson(o.paylod, FormSubmissionRequest::class.java)
                        val formBlobData =
                            MapUtil.toMap(o.blob)
                        // formSubmissionId and appId are required. If either is absent, the thrown
                        // NullPointerException ends the whole action, so later rows in the list
                        // are not dispatched in this run and only the error consumer logs it.
                        // taskId may stay null.
                        FormSubmissionWorker.retryFormSubmission(
                            formSubmissionRequest,
                            formBlobData["formSubmissionId"] as String? ?: throw NullPointerException(),
                            formBlobData["taskId"] as String?,
                            formBlobData["appId"] as String? ?: throw NullPointerException()
                        )
                    } else if (methodName == SyncType.FORM_MEDIA.name) {
                        val formBlobData =
                            MapUtil.toMap(o.blob)
                        // formSubmissionTempId may be null, while mediaPath is required just like
                        // the ids.
                        FormProofSubmissionWorker.initializeProofSubmission(
                            formBlobData["formSubmissionId"] as String? ?: throw NullPointerException(),
                            formBlobData["formSubmissionTempId"] as String?,
                            formBlobData["appId"] as String? ?: throw NullPointerException(),
                            formBlobData["mediaPath"] as String? ?: throw NullPointerException()
                        )
                    }
                }
            }.subscribeOn(Schedulers.io()).subscribe({
            }, { e -> Timber.d(e) })
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    /**
     * Uses a fresh repository instance, and SyncRepositoryImpl decides which rows count as task
     * requests.
     */
    fun deleteSyncTaskRequests() {
        SyncRepositoryImpl().deleteTaskRequests()
    }

}
