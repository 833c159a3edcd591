/*
 * Downloads task configuration page by page for one app id in the background, keeping the next
 * page to fetch in a stored sync request so a later run can resume from it. The companion stores
 * that request and schedules a unique one-time work item that needs a network connection. When
 * tasksConfigWork runs, it reads the page, fetches it, saves it and calls itself for the next page
 * while each page comes back full. It removes the sync request after the last page, or schedules
 * itself again from the same page after a network error or a 401. Progress and auth failures are
 * published on RxBus.
 */
package com.solrania.snapshot.worker

import android.content.Context

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker.Result
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest

import com.google.gson.Gson
import com.solrania.snapshot.R
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.common.AuthUtils
import com.solrania.snapshot.common.MapUtil
import com.solrania.snapshot.data.DbSync
import com.solrania.snapshot.data.TaskConfigRepository
import com.solrania.snapshot.network.ErrorResponse
import com.solrania.snapshot.network.NetworkErrorUtil
import com.solrania.snapshot.network.TaskConfigResponse
import com.solrania.snapshot.notification.AuthInvalidationCommand

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class TasksConfigWorker : BaseWorker() {
    private val context: Context = MyApplication.get().appContext

    /**
     * Page currently being fetched, loaded from the sync payload and advanced after each full
     * page.
     */
    private var page = 0
    /**
     * Total reported by the most recent response, set in shouldPaginate.
     */
    private var totalCount = 0

    companion object {
        const val PAGE = "page"

        /**
         * The sync row has to be written before the work is scheduled, because the worker returns
         * without fetching when no row exists for this app id.
         */
        fun enqueueTasksConfigWork(page: Int = 0, appId: String) {
            Completable.fromAction {
                val syncRepositoryImpl = SyncRepositoryImpl()
                val dbSync = DbSync()
                // Reusing the stored id for this sync type and app id lets the insert update the
                // existing row rather than add a second pending request.
                dbSync.id = syncRepositoryImpl.getSyncId(SyncType.TASKS_CONFIG, appId)
                dbSync.appId = appId
                dbSync.method = SyncType.TASKS_CONFIG.name
                dbSync.paylod = MapUtil.toString(mapOf(
                        PAGE to page.toString()
                ))
                syncRepositoryImpl.insertSyncRequest(dbSync)
            }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({
                // REPLACE cancels any pending task-config work with the same unique name, so only
                // one request is ever queued under that name.
                WorkerUtils.createUniqueOneTimeRequest(createWorkRequest(appId), SyncType.TASKS_CONFIG.name, ExistingWorkPolicy.REPLACE)
            }, {
                Timber.d(it)
            })

        }

        private fun createWorkRequest(appId: String): OneTimeWorkRequest {

            val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

            //Data is bundled for the task config request call
            val myData = Data.Builder()
                    .putString("KEYTYPE", SyncType.TASKS_CONFIG.name)
                    .putString("appId", appId)
                    .putBoolean(AppWorker.IS_API_KEY, true)
                    .build()

            // The sync type is passed as both the name and the tag, and a failed run is retried
            // with backoff.
            return WorkerUtils.oneTimeRequestBuild(constraints, myData, SyncType.TASKS_CONFIG.name, SyncType.TASKS_CONFIG.name, enableBackOffPolicy = true)
        }
    }

    /**
     * Every path returns success, so WorkManager never retries on its own; a failure is only
     * carried in the output data.
     */
    fun tasksConfigWork(appId: String): Result {
        if (!AuthUtils.isAuthTokenValid()) {
            RxBus.publish(RxEvent.AuthFailureException(SyncType.TASKS_CONFIG.name))
            // With no valid token, nothing is fetched and the sync row stays, so the download can
            // resume after sign-in.
            return Result.success(Data.Builder().build())
        }
        // Fetch authToken
        val authToken: String = sharedPref.getString("auth")
        //SyncRequest for the task config
        val dbSync: DbSync? = syncRepositoryImpl.getSyncRequest(SyncType.TASKS_CONFIG, appId)

        var errorResponse: ErrorResponse? = null
        var error: String?
        if (dbSync == null) {
            return Result.success(Data.Builder().build())
        } else {
            //Publish Event for downloading
            RxBus.publish(RxEvent.DownloadProgress(SyncType.TASKS_CONFIG, status = RxEvent.API_REQUEST_STATUS.START))

            // A payload whose page entry is "3" gives page 3, and a missing entry gives 0.
            page = ((MapUtil.toMap(dbSync.paylod))[PAGE] ?: "0").toInt()
            error = null
            var responseCode: String? = null
            // Both the checks below and the returned output read errorResponse and responseCode,
            // which only these callbacks assign.
            snapshotService.getTaskConfig(authToken, appId, page).subscribe({
                Timber.d("taskConfigResponse " + it.toString())
                responseCode = "true"
                if (shouldPaginate(it)) {
                    TaskConfigRepository().saveTaskConfig(it, appId)
                    // The next page is stored before the recursive call, so an interruption
                    // resumes after the pages already saved.
                    page += 1
                    RxBus.publish(RxEvent.DownloadProgress(SyncType.TASKS_CONFIG, status = RxEvent.API_REQUEST_STATUS.IN_PROGRESS))
                    val payload = mapOf(PAGE to page.toString())
                    dbSync.paylod = MapUtil.toString(payload)
                    syncRepositoryImpl.insertSyncRequest(dbSync)
                    // The nested call's Result is ignored, and the outer call still returns its
                    // own output.
                    tasksConfigWork(appId)
                } else {
                    TaskConfigRepository().saveTaskConfig(it, appId)
                    // Removing the row ends the download, so later runs return without fetching.
                    syncRepositoryImpl.removeSyncRequest(dbSync)
                    RxBus.publish(RxEvent.DownloadProgress(SyncType.TASKS_CONFIG, status = RxEvent.API_REQUEST_STATUS.SUCCESS))
                }
            }, {
                errorResponse = NetworkErrorUtil.handleError(it)
                error = Gson().toJson(errorResponse)
                errorResponse?.let {
                    RxBus.publish(RxEvent.DownloadProgress(SyncType.TASKS_CONFIG, status = RxEvent.API_REQUEST_STATUS.FAILURE))
                    when (it.responseCode) {
                        401 -> {
                            // A notification is built only while the app is in the background.
                            if (!MyApplication.isForeground()) {
                                AuthInvalidationCommand(MyApplication.get().appContext, context.getString(R.string.login_to_download_tasks_config), context.getString(R.string.login_to_download), sharedPref.getString("appId"), sharedPref.getString("appName")).execute()
                            }
                            RxBus.publish(RxEvent.AuthFailureException(SyncType.TASKS_CONFIG.name))
                        }
                    }
                }
            })
            // Both a network error and a 401 schedule a new run from the page that failed.
            if (errorResponse?.errorResourceId == R.string.net_error_msg) {
                enqueueTasksConfigWork(page, appId)
            } else if (errorResponse?.responseCode == 401) {
                enqueueTasksConfigWork(page, appId)
            }
            return Result.success(WorkerUtils.createOutputData(responseCode != null, responseCode, error))

        }
    }

    private fun shouldPaginate(response: TaskConfigResponse?): Boolean {
        if (response == null) return false
        totalCount = response.totalCount
        // A full page of exactly 50 configs means another page may follow, so 50 items gives true
        // and 49 gives false.
        return response.taskTypeConfigs.size == 50
    }
}
