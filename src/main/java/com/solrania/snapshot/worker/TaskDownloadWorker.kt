/*
 * Downloads the user's tasks page by page for one app, tracking progress in a TASK_DOWNLOAD sync
 * row. downloadTask stores that row with the page index and start date, then enqueues a unique,
 * network-constrained work request. taskDownloadWork reads the row back, fetches one page and
 * saves it through the task interactor. While full pages keep arriving under the cap, it rewrites
 * the row with the next page and calls itself again. The last page clears the row and marks the
 * app's tasks refreshed. Progress, completion, errors and auth failures are published on RxBus.
 */
package com.solrania.snapshot.worker

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import com.solrania.snapshot.R
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.common.AuthUtils
import com.solrania.snapshot.common.Constants
import com.solrania.snapshot.common.IncrementalLoadingUtil
import com.solrania.snapshot.common.MapUtil
import com.solrania.snapshot.data.DbSync
import com.solrania.snapshot.network.ErrorResponse
import com.solrania.snapshot.network.NetworkErrorUtil
import com.solrania.snapshot.task.domain.TaskInteractor
import com.solrania.snapshot.task.domain.TaskInteractorImpl
import com.solrania.snapshot.task.model.DateInterval
import com.solrania.snapshot.task.model.FilterTaskRequest
import com.solrania.snapshot.task.model.FilterTaskResponse
import com.solrania.snapshot.task.repository.TaskRepositoryImpl
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.HttpURLConnection
import timber.log.Timber

class TaskDownloadWorker : BaseWorker() {
    private val context = MyApplication.get().appContext
    private val taskInteractor: TaskInteractor =
        TaskInteractorImpl(TaskRepositoryImpl())
    private val authToken = sharedPref.getString("auth")
    /**
     * Set only on page 0 from the stored last-download time. Because it is kept in this field,
     * later pages in the same recursive run pass the same value.
     */
    private var ifModifiedSince: String? = null
    private var successOutput: String? = null
    private var errorOutput: String? = null
    private var errorResponse: ErrorResponse? = null
    /**
     * Captured before the page-0 request and saved only after a successful response, so the next
     * incremental download starts from when this one began.
     */
    private var ifModifiedSinceLastDownloadTime: Long? = null
    private var pageIndex: Int = 0
    /**
     * Filled by shouldPaginate from the server's total. It stays 0 until the first response
     * arrives, so no status message is built for page 0.
     */
    private var totalTasks: Int = 0
    private var fromDate: String = ""
    /**
     * Every return path reports Result.success. Whether the download worked is carried in the
     * output data, built from errorResponse being null together with successOutput or errorOutput.
     */
    fun taskDownloadWork(appId: String): ListenableWorker.Result {
        if (!AuthUtils.isAuthTokenValid()) {
            RxBus.publish(RxEvent.AuthFailureException(SyncType.TASK_DOWNLOAD.name))
            // With no valid token nothing is fetched, and the sync row is left in place.
            return ListenableWorker.Result.success(Data.Builder().build())
        }
        val sync = syncRepositoryImpl.getSyncRequest(SyncType.TASK_DOWNLOAD, appId)
            ?: return ListenableWorker.Result.success(Data.Builder().build())
        val syncPayloadData = MapUtil.toMap(sync.paylod)
        pageIndex = (syncPayloadData["pageIndex"] as String? ?: "0").toInt()
        fromDate = syncPayloadData["fromDate"] as String? ?: ""
        // Page size is 50 with a cap of 500. pageIndex 10 gives 10 * 50 = 500 and stops, so at most
        // pages 0 to 9 are fetched.
        if (pageIndex * Constants.TASK_SIZE >= Constants.TASKS_MAX_COUNT) {
            return ListenableWorker.Result.success(Data.Builder().build())
        }
        if (pageIndex == 0) {
            // A stored time of 0 or less means no earlier download, so ifModifiedSince stays null
            // for this run.
            val fromDate = IncrementalLoadingUtil.getLastDownloadTimeForTask(appId)
            if (fromDate > 0) {
                ifModifiedSince = IncrementalLoadingUtil.getTimeFromMillis(fromDate)
            }
            ifModifiedSinceLastDownloadTime = System.currentTimeMillis()
        }
        val filterTaskRequest = FilterTaskRequest(appId).apply {
            this.resourceId = sharedPref.getString("uid")
            this.dateInterval = DateInterval()
        }
        if (fromDate.isNotEmpty()) {
            filterTaskRequest.dateInterval?.startTime = fromDate
        }
        var statusMsg: String? = null
        // Example: if TASK_SIZE were 50 and totalTasks 120, page 2 gives end 150, which is clipped
        // to 120, so the message reads 120 of 120.
        if (pageIndex != 0 && totalTasks > 0) {
            var end = (pageIndex + 1) * Constants.TASK_SIZE
            if (end > totalTasks) {
                end = totalTasks
            }
            statusMsg = context.getString(R.string.downloading_tasks, end, totalTasks)
        }
        RxBus.publish(RxEvent.EventTaskDownload(pageIndex, true, message = statusMsg))
        snapshotService.filterTasks(
            authToken, ifModifiedSince, appId,
            filterTaskRequest, pageIndex
        ).subscribe({ response ->
            successOutput = "true"
            ifModifiedSinceLastDownloadTime?.let { time ->
                IncrementalLoadingUtil.putLastDownloadTimeForTask(time, appId)
            }
            taskInteractor.updateTasks(response.filterTaskResults)
            // Both conditions must hold: the page came back full, and the next page's start stays
            // under TASKS_MAX_COUNT. The payload is rewritten before the recursive call because
            // taskDownloadWork reads pageIndex from the stored row, not from this field.
            if (shouldPaginate(response) && (pageIndex + 1) * Constants.TASK_SIZE < Constants.TASKS_MAX_COUNT) {
                pageIndex++
                val map = mapOf("pageIndex" to pageIndex.toString(), "fromDate" to fromDate)
                sync.paylod = MapUtil.toString(map)
                syncRepositoryImpl.insertSyncRequest(sync)
                taskDownloadWork(appId)
                // Published only after the recursive call returns, and it carries the incremented
                // index.
                RxBus.publish(RxEvent.EventTaskDownload(pageIndex, false))
            } else {
                // On the last page the row is removed, and the completion event sets its third
                // flag to true.
                IncrementalLoadingUtil.setTaskRefreshTrue(appId)
                syncRepositoryImpl.removeSyncRequest(sync)
                RxBus.publish(RxEvent.EventTaskDownload(pageIndex, false, true))
            }
        }, { throwable ->
            errorResponse = NetworkErrorUtil.handleError(throwable)
            errorOutput = gson.toJson(errorResponse)
            // A 401 is published as an auth failure. Any other error publishes the ErrorResponse
            // itself.
            if (errorResponse?.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                RxBus.publish(RxEvent.AuthFailureException(SyncType.TASK_DOWNLOAD.name))
            } else {
                RxBus.publish(errorResponse ?: throw NullPointerException())
            }
        })
        // re-queue the download on a network error or an auth failure
        if (errorResponse?.errorResourceId == R.string.net_error_msg) {
            // downloadTask rewrites the row with the current pageIndex and replaces the queued
            // work, so the retry resumes at the page that failed.
            downloadTask(pageIndex, fromDate, appId)
        } else if (errorResponse?.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            downloadTask(pageIndex, fromDate, appId)
        }
        return ListenableWorker.Result.success(
            WorkerUtils.createOutputData(
                errorResponse == null,
                successOutput, errorOutput
            )
        )
    }

    /**
     * As a side effect, it records totalTaskCount in totalTasks. A page counts as full only when
     * its size equals TASK_SIZE exactly, so null results or a short page end pagination.
     */
    private fun shouldPaginate(responseData: FilterTaskResponse?): Boolean {
        var shouldPaginate = false
        if (responseData == null) return false
        totalTasks = responseData.totalTaskCount
        val results = responseData.filterTaskResults
        if (results?.size == Constants.TASK_SIZE) {
            shouldPaginate = true
        }
        return shouldPaginate
    }

    companion object {
        const val PAGE_INDEX = "pageIndex"
        const val FROM_DATE = "fromDate"
        /**
         * Reuses the id that getSyncId returns for TASK_DOWNLOAD and this app. The work request is
         * enqueued only after the insert completes, on the main thread. REPLACE under the
         * TASK_DOWNLOAD unique name means a newer request supersedes one that is already queued.
         */
        fun downloadTask(pageIndex: Int, fromDate: String, appId: String) {
            Timber.d("downloadTask")
            Completable.fromAction {
                val syncRepositoryImpl = SyncRepositoryImpl()
                val dbSync = DbSync().apply {
                    this.id = syncRepositoryImpl.getSyncId(SyncType.TASK_DOWNLOAD, appId)
                    this.appId = appId
                    this.method = SyncType.TASK_DOWNLOAD.name
                    val map = mapOf(PAGE_INDEX to pageIndex.toString(), FROM_DATE to fromDate)
                    this.paylod = MapUtil.toString(map)
                    val map1 = mapOf("appId" to appId)
                    this.blob = MapUtil.toString(map1)
                }
                syncRepositoryImpl.insertSyncRequest(dbSync)
            }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({
                val createWorker = createWorkRequest(appId)
                WorkerUtils.createUniqueOneTimeRequest(
                    createWorker, SyncType.TASK_DOWNLOAD.name,
                    ExistingWorkPolicy.REPLACE
                )
            }, { throwable ->
                Timber.d(throwable)
            })
        }

        private fun createWorkRequest(appId: String): OneTimeWorkRequest {
            // The work runs only while a network is connected, and the input data carries the sync
            // type and appId into the worker.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED).build()
            val inputData = Data.Builder()
                .putString("KEYTYPE", SyncType.TASK_DOWNLOAD.name)
                .putString("appId", appId)
                .putBoolean(AppWorker.IS_API_KEY, true).build()
            return WorkerUtils.oneTimeRequestBuild(
                constraints, inputData,
                SyncType.TASK_DOWNLOAD.name, SyncType.TASK_DOWNLOAD.name,
                true
            )
        }
    }
}
