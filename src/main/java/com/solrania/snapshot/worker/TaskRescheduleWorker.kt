/*
 * Sends a task edit (reschedule) to the server and retries it. rescheduleWork stores the edit as a
 * DbSync record on an IO thread and, once the insert finishes, enqueues unique network-bound work
 * for that task. taskRescheduleWork reads the record back by type and task id, sends the edit, and
 * then either removes the record or schedules another attempt. The stored record is the state both
 * halves share: it must exist before the work runs and stay in place while a retry is pending.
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
import com.solrania.snapshot.task.model.TaskEditRequest
import com.solrania.snapshot.task.repository.TaskRepositoryImpl
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class TaskRescheduleWorker(val inputData: Data) : BaseWorker() {
    companion object {
        /**
         * The record id comes from getSyncId for TASK_RESCHEDULE and this task, so the worker
         * reads back the edit stored here. Work is enqueued only after the insert completes; a
         * failed insert is only logged and no work is queued.
         */
        fun rescheduleWork(taskEditRequest: TaskEditRequest, taskId: String, appId: String) {
            Completable.fromAction {
                val syncRepositoryImpl = SyncRepositoryImpl()
                val syncRequest = DbSync()
                syncRequest.id = syncRepositoryImpl.getSyncId(SyncType.TASK_RESCHEDULE, taskId)
                syncRequest.appId = appId
                syncRequest.method = SyncType.TASK_RESCHEDULE.name
                syncRequest.paylod = Gson().toJson(taskEditRequest).toString()
                val data = mapOf("appId" to appId, AppWorker.TASK_ID to taskId)
                syncRequest.blob = MapUtil.toString(data)
                syncRepositoryImpl.insertSyncRequest(syncRequest)
            }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({
                    // The unique name includes the task id and uses REPLACE, so rescheduling the
                    // same task again replaces its pending work, while different tasks run
                    // independently.
                    WorkerUtils.createUniqueOneTimeRequest(
                        createWorkRequest(taskId, appId),
                        SyncType.TASK.name + taskId,
                        ExistingWorkPolicy.REPLACE
                    )
                }, {
                    Timber.d(it)
                })
        }

        private fun createWorkRequest(taskId: String, appId: String): OneTimeWorkRequest {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            // The worker reads the task id and appId from this data, and KEYTYPE carries the
            // TASK_RESCHEDULE type to AppWorker.
            val inputData =
                Data.Builder().putString(AppWorker.TASK_ID, taskId).putString("appId", appId)
                    .putString("KEYTYPE", SyncType.TASK_RESCHEDULE.name)
                    .putBoolean(AppWorker.IS_API_KEY, true)
                    .build()

            return WorkerUtils.oneTimeRequestBuild(
                constraints, inputData, SyncType.TASK.name,
                SyncType.TASK.name + taskId, true
            )
        }

    }

    fun taskRescheduleWork(appId: String): ListenableWorker.Result {
        Timber.d("taskRescheduleWork")
        // With an invalid token nothing is sent and the stored record is left in place. Success is
        // returned, so WorkManager does not retry this run.
        if (!AuthUtils.isAuthTokenValid()) {
            RxBus.publish(RxEvent.AuthFailureException(SyncType.TASK_RESCHEDULE.name))
            return ListenableWorker.Result.success(Data.Builder().build())
        }

        val authToken: String = sharedPref.getString("auth")
        val taskId = inputData.getString(AppWorker.TASK_ID) ?: ""
        val syncRequest: DbSync? =
            syncRepositoryImpl.getSyncRequest(SyncType.TASK_RESCHEDULE, taskId)
        if (syncRequest == null) {
            return ListenableWorker.Result.success(Data.Builder().build())
        }
        val taskEditRequest = gson.fromJson(syncRequest.paylod, TaskEditRequest::class.java)
        var output: String? = null
        var error: String? = null
        var ex: ErrorResponse? = null
        val taskInteractor = TaskInteractorImpl(TaskRepositoryImpl())
        // The checks after this call read output and ex, which only the callbacks set, so they see
        // the result only when the request completes before subscribe returns.
        snapshotService.editTask(authToken, appId, taskId, taskEditRequest)
            .subscribe({
                Timber.d("taskRescheduleWork success")
                output = Gson().toJson(it)
                taskInteractor.clearTaskSubmitStatus(taskId)
                syncRepositoryImpl.removeSyncRequest(syncRequest)
            }, { throwable ->
                ex = NetworkErrorUtil.handleError(throwable)
                error = Gson().toJson(ex)
                ex?.let {
                    when (it.responseCode) {
                        // On a 400 the record is removed, so this edit is not sent again. In the
                        // background an error message is stored and notified; in the foreground an
                        // empty error is stored.
                        400 -> {
                            if (!MyApplication.isForeground()) {
                                val errorMessage = TaskErrorMessage.getMessage(
                                    MyApplication.get().getAppContext(), it.apiErrorCode,
                                    it.apiErrorMessage
                                )
                                TaskErrorCommand(
                                    taskId, errorMessage,
                                    sharedPref.getString("appId"),
                                    sharedPref.getString("appName"),
                                    MyApplication.get().getAppContext()
                                ).execute()
                                taskInteractor.setError(taskId, errorMessage)
                            } else {
                                taskInteractor.setError(taskId, "")
                            }
                            syncRepositoryImpl.removeSyncRequest(syncRequest)
                        }
                        // On a 401 the record is kept, because the check below reschedules the
                        // same edit.
                        401 -> {
                            if (!MyApplication.isForeground()) {
                                AuthInvalidationCommand(
                                    MyApplication.get().getAppContext(), appId = appId,
                                    appName = sharedPref.getString("appName")
                                ).execute()
                            }
                            RxBus.publish(RxEvent.AuthFailureException(SyncType.TASK_RESCHEDULE.name))
                        }
                        else -> {
                            if (!MyApplication.isForeground()) {
                                val errorMessage = TaskErrorMessage.getMessage(
                                    MyApplication.get().getAppContext(), it.apiErrorCode,
                                    it.apiErrorMessage
                                )
                                taskInteractor.setError(taskId, errorMessage)
                            } else {
                                taskInteractor.setError(taskId, "")
                            }
                            syncRepositoryImpl.removeSyncRequest(syncRequest)

                        }
                    }
                }
            })
        // Retry later on network errors and on authentication failures
        if (ex?.errorResourceId == R.string.net_error_msg) {
            // rescheduleWork writes a new record and replaces this task's pending work, so the
            // retry waits for a network connection again.
            rescheduleWork(taskEditRequest, taskId, appId)
        } else if (ex?.responseCode == 401) {
            rescheduleWork(taskEditRequest, taskId, appId)
        }
        // Whenever this method returns, the result is success and the outcome is carried in the
        // data. On success, output holds the server response as JSON; on failure, error holds the
        // ErrorResponse as JSON.
        val outputData = WorkerUtils.createOutputData(output != null, output, error)
        return ListenableWorker.Result.success(outputData)
    }
}
