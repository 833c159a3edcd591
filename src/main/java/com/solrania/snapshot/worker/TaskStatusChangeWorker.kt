/*
 * Records a task status change as a pending sync entry, then sends it to the server from a
 * WorkManager job that waits for a network connection. The companion side stores the entry off the
 * main thread and then enqueues unique work keyed by the task id. The worker side loads that entry
 * again by task id and posts the status. On the reply it updates the local task, removes the
 * entry, or records an error. Network failures and 401 replies go back through the companion path,
 * which stores the entry again and schedules new work.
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
import com.solrania.snapshot.common.AuthUtils
import com.solrania.snapshot.common.MapUtil
import com.solrania.snapshot.data.DbSync
import com.solrania.snapshot.network.ErrorResponse
import com.solrania.snapshot.network.NetworkErrorUtil
import com.solrania.snapshot.notification.AuthInvalidationCommand
import com.solrania.snapshot.notification.TaskErrorCommand
import com.solrania.snapshot.task.TaskErrorMessage
import com.solrania.snapshot.task.domain.TaskInteractorImpl
import com.solrania.snapshot.task.model.TaskStatusUpdateRequest
import com.solrania.snapshot.task.repository.TaskRepositoryImpl

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

/**
 * The task id is read from inputData under AppWorker.TASK_ID, while the status comes from the
 * stored sync entry, not from inputData.
 */
class TaskStatusChangeWorker(val inputData: Data) : BaseWorker() {

    companion object {

        const val TASK_ID = "taskId"
        const val STATUS = "status"

        /**
         * The insert runs on the io scheduler and the success callback on the main thread. Work is
         * scheduled only after the insert completes; if the insert fails, the error is only logged
         * and no work is queued.
         */
        fun taskStatusChangeWork(taskId: String, status: String, appId: String) {
            Completable.fromAction {
                val syncRepositoryImpl = SyncRepositoryImpl()
                val syncRequest = DbSync()
                syncRequest.apply {
                    // The entry id comes from getSyncId for this type and task. The payload holds
                    // both keys that the worker reads back later.
                    id = syncRepositoryImpl.getSyncId(SyncType.TASK_STATUS_CHANGE, taskId)
                    this.appId = appId
                    method = SyncType.TASK_STATUS_CHANGE.name
                    paylod = MapUtil.toString(mapOf(STATUS to status, TASK_ID to taskId))
                    blob = MapUtil.toString(mapOf("appId" to appId))
                }
                syncRepositoryImpl.insertSyncRequest(syncRequest)
            }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {
                        val workRequest = createWorkRequest(taskId, appId)
                        // The unique name is TASK plus taskId with REPLACE, so a newer request for
                        // the same task displaces queued work that has not run yet.
                        WorkerUtils.createUniqueOneTimeRequest(workRequest, SyncType.TASK.name + taskId, ExistingWorkPolicy.REPLACE)
                    },
                    { Timber.d(it) })
        }

        private fun createWorkRequest(taskId: String, appId: String): OneTimeWorkRequest {
            // The CONNECTED constraint holds the run back until a network is available.
            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val data = Data.Builder().putString(AppWorker.TASK_ID, taskId).putString("appId", appId)
                .putString("KEYTYPE", SyncType.TASK_STATUS_CHANGE.name).putBoolean(AppWorker.IS_API_KEY, true)
                .build()
            return WorkerUtils.oneTimeRequestBuild(constraints, data, SyncType.TASK.name, SyncType.TASK.name + taskId, true)
        }
    }

    /**
     * This always returns success, so WorkManager never retries on its own and retries happen only
     * through the requeue at the end. It returns early with empty output when the token is invalid
     * or when no sync entry exists for the task.
     */
    fun taskStatusChangeWork(appId: String): ListenableWorker.Result {
        if (!AuthUtils.isAuthTokenValid()) {
            RxBus.publish(RxEvent.AuthFailureException(SyncType.TASK_STATUS_CHANGE.name))
            return ListenableWorker.Result.success(Data.Builder().build())
        }
        val tmpToken = sharedPref.getString("auth")
        val taskId = inputData.getString(AppWorker.TASK_ID) ?: ""
        val syncRequest =
            syncRepositoryImpl.getSyncRequest(SyncType.TASK_STATUS_CHANGE, taskId)
                ?: return ListenableWorker.Result.success(Data.Builder().build())
        val payloadMap = MapUtil.toMap(syncRequest.paylod)
        // The status falls back to "" when the payload lacks the key.
        val status = payloadMap[STATUS] as String? ?: ""
        var error: ErrorResponse? = null
        var isSuccess = false
        var response: String? = null
        var errorMessage: String? = null
        val taskIds = mutableListOf(taskId)
        val taskStatusUpdateRequest = TaskStatusUpdateRequest(taskIds, status)
        val taskInteractorImpl = TaskInteractorImpl(TaskRepositoryImpl())
        // The callbacks set isSuccess, response, error and errorMessage. The requeue check and the
        // output data read these after subscribe returns.
        snapshotService.updateTaskStatus(tmpToken, appId, taskStatusUpdateRequest).subscribe({updatedTask ->
            response = Gson().toJson(updatedTask)
            isSuccess = true
            // On success the returned task is saved locally, and the entry is removed so it is not
            // sent again.
            taskInteractorImpl.updateTasks(updatedTask)
            syncRepositoryImpl.removeSyncRequest(syncRequest)
        },{
            // The outer errorMessage holds the JSON of the whole ErrorResponse. The errorMessage
            // values declared inside the branches below shadow it and do not reach the output.
            error = NetworkErrorUtil.handleError(it)
            errorMessage = Gson().toJson(error)
            error?.let {errorResponse->
                Timber.d("responseCode ${errorResponse.responseCode}")
                when (errorResponse.responseCode) {
                    400 -> {
                        // When the app is in the background, the user gets a notification and the
                        // task stores a readable message. In the foreground the stored error is
                        // "".
                        if (!MyApplication.isForeground()) {
                            val errorMessage = TaskErrorMessage.getMessage(MyApplication.get().appContext, errorResponse.apiErrorCode, errorResponse.apiErrorMessage)
                            TaskErrorCommand(taskId, errorMessage, sharedPref.getString("appId"), sharedPref.getString("appName"), MyApplication.get().appContext).execute()
                            taskInteractorImpl.setError(taskId, errorMessage)
                        } else {
                            taskInteractorImpl.setError(taskId, "")
                        }
                        // A 400 is final: the entry is removed and nothing is requeued.
                        syncRepositoryImpl.removeSyncRequest(syncRequest)
                    }
                    // A 401 keeps the sync entry, and the check below requeues it.
                    401 -> {
                        if (!MyApplication.isForeground())
                            AuthInvalidationCommand(
                                context = MyApplication.get().appContext, appId = appId, appName = sharedPref.getString(
                                    "appName"))
                                .execute()
                        RxBus.publish(RxEvent.AuthFailureException(SyncType.TASK_STATUS_CHANGE.name))
                    }
                    else -> {
                        if (!MyApplication.isForeground()) {
                            val errorMessage = TaskErrorMessage.getMessage(MyApplication.get().appContext, errorResponse.apiErrorCode, errorResponse.apiErrorMessage)
                            taskInteractorImpl.setError(taskId, errorMessage)
                        }
                        else
                            taskInteractorImpl.setError(taskId, "")
                        // Other errors also drop the entry, unless the check below stores it
                        // again.
                        syncRepositoryImpl.removeSyncRequest(syncRequest)
                    }
                }
            }
        })
        // Requeue the status change when the network failed or the token was rejected
        if (error?.errorResourceId == R.string.net_error_msg) {
            // This three-argument call resolves to the companion function, which stores the entry
            // again and enqueues new work under the same unique name.
            taskStatusChangeWork(taskId, status, appId)
        } else if (error?.responseCode == 401) {
            taskStatusChangeWork(taskId, status, appId)
        }
        // The output carries isSuccess together with the JSON of either the updated task or the
        // error.
        return ListenableWorker.Result.success(WorkerUtils.createOutputData(isSuccess, response, errorMessage))
    }
}
