/*
 * Downloads the user's entities page by page and stores them locally, driven by a pending
 * ENTITY_DOWNLOAD sync request whose payload holds the next offset. Each successful full page
 * raises the offset by 50, saves it back into the sync request and calls entitiesDownloadWork
 * again. The last page stores the download start time, removes the sync request and announces
 * completion. The instance fields carry the offset and timing across these recursive calls, and
 * the companion object schedules the unique WorkManager request that runs the download.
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
import com.solrania.snapshot.common.IncrementalLoadingUtil
import com.solrania.snapshot.common.MapUtil
import com.solrania.snapshot.common.TimeUtils
import com.solrania.snapshot.common.model.EntityListResponse
import com.solrania.snapshot.data.DbSync
import com.solrania.snapshot.data.StoreRepository
import com.solrania.snapshot.network.ErrorResponse
import com.solrania.snapshot.network.NetworkErrorUtil
import com.solrania.snapshot.notification.AuthInvalidationCommand
import com.solrania.snapshot.notification.EntitiesNotificationCommand
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.net.HttpURLConnection
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

class EntitiesDownloadWorker : BaseWorker() {

    /**
     * Wall-clock time taken before the first page is requested; it is saved as the last download
     * time only after the final page succeeds.
     */
    private var ifModifiedSinceLastDownloadTime: Long? = null
    private var ifModifiedSince: String? = null
    /**
     * Offset of the page being requested. It is reloaded from the sync payload on every call, so
     * the payload decides where the download resumes.
     */
    private var offset: Int = 0
    private var totalEntities: Int = 0
    private var isCallProcessing = AtomicBoolean(false)
    private val context: Context = MyApplication.get().appContext

    /**
     * Returns success with empty data, without calling the network, when the token is invalid or
     * no ENTITY_DOWNLOAD sync request is stored.
     */
    fun entitiesDownloadWork(): Result {
        if (!AuthUtils.isAuthTokenValid()) {
            RxBus.publish(RxEvent.AuthFailureException(SyncType.ENTITY_DOWNLOAD.name))
            return Result.success(Data.Builder().build())
        }
        val auth = sharedPref.getString("auth")
        val uid = sharedPref.getString("uid")
        val sync = syncRepositoryImpl.getSyncRequest(SyncType.ENTITY_DOWNLOAD, null)
        if (sync == null || (isCallProcessing.get() && SyncInteractorImpl.isRequestPaused(SyncType.ENTITY_DOWNLOAD)))
            return Result.success(Data.Builder().build())
        if (offset == 0) {
            val lastDownloadTime = IncrementalLoadingUtil.getLastDownloadTime(SyncType.ENTITY_DOWNLOAD)
            if (lastDownloadTime > 0)
                ifModifiedSince = IncrementalLoadingUtil.getTimeFromMillis(lastDownloadTime)
            ifModifiedSinceLastDownloadTime = System.currentTimeMillis()
        }
        offset = (MapUtil.toMap(sync.paylod)[OFFSET] ?: "0").toInt()
        // These locals are set inside the subscribe handlers and read after subscribe returns.
        // They only affect the result if the handlers run before subscribe returns.
        var successOutput: String? = null
        var errorOutput: String? = null
        var errorResponse: ErrorResponse? = null
        var pageResult: Result? = null
        isCallProcessing.set(true)
        mapiService
            .getUserEntities(auth, uid, offset)
            .subscribe(Consumer<EntityListResponse> {
                successOutput = "true"
                StoreRepository().putTotalInventoryCount(it.totalCount)
                StoreRepository().insertStores(it)
                // For example, with a total of 120 and offset 0, pages at 0 and 50 continue the
                // download. The page at 100 returns 20 items and ends it.
                if (shouldPaginate(it)) {
                    offset += 50
                    RxBus.publish(
                        RxEvent.DownloadProgress(
                            SyncType.ENTITY_DOWNLOAD,
                            false,
                            offset
                        )
                    )
                    val payload = mapOf(OFFSET to offset.toString())
                    sync.paylod = MapUtil.toString(payload)
                    // The new offset is persisted before recursing, so a retry or rescheduled run
                    // resumes from this page rather than from the start.
                    syncRepositoryImpl.insertSyncRequest(sync)
                    // The nested call's result becomes this call's result, so the outcome of the
                    // last page is what the worker returns.
                    pageResult = this.entitiesDownloadWork()
                } else {
                    // The stored time is the one captured before the first page, not the finish
                    // time.
                    ifModifiedSinceLastDownloadTime?.run {
                        IncrementalLoadingUtil.putLastDownloadTime(
                            this,
                            SyncType.ENTITY_DOWNLOAD
                        )
                    }
                    syncRepositoryImpl.removeSyncRequest(sync)
                    RxBus.publish(RxEvent.DownloadProgress(SyncType.ENTITY_DOWNLOAD, true))
                    isCallProcessing.set(false)
                    // The completion notification is shown only while the app is in the
                    // background.
                    if (!MyApplication.isForeground())
                        EntitiesNotificationCommand(
                            context.getString(
                                R.string.entities_download_completed_message,
                                TimeUtils.getTodayDate(sharedPref.getString("dateTimeFormat"))
                            ),
                            sharedPref.getString("appId"),
                            sharedPref.getString("appName"),
                            context
                        ).execute()
                }
            }, Consumer<Throwable> {
                isCallProcessing.set(false)
                errorResponse = NetworkErrorUtil.handleError(it)
                errorOutput = Gson().toJson(errorResponse)
                errorResponse?.run {
                    if (this.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        // When the app is in the background a login notification is shown. The
                        // auth failure event is published in either case.
                        if (MyApplication.isForeground().not())
                            AuthInvalidationCommand(
                                MyApplication.get().appContext,
                                context.getString(R.string.login_to_download_entities),
                                context.getString(R.string.login_to_download),
                                sharedPref.getString("appId"),
                                sharedPref.getString("appName")
                            ).execute()
                        RxBus.publish(RxEvent.AuthFailureException(SyncType.ENTITY_DOWNLOAD.name))
                    }
                }
            })
        // Queue the download again on network failure or expired auth
        errorResponse?.run {
            // Retries reuse the current offset, so already stored pages are not fetched again.
            if (this.errorResourceId == R.string.net_error_msg)
                enqueueDownloadEntitiesWork(offset)
            else if (this.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                enqueueDownloadEntitiesWork(offset)
            }
        }
        // The output is successful whenever the success handler ran, even on the last page, and
        // carries the JSON error otherwise.
        return pageResult ?: Result.success(
            WorkerUtils.createOutputData(
                successOutput != null,
                successOutput,
                errorOutput
            )
        )
    }

    /**
     * A page is treated as full only when it has exactly 50 results and the next offset is still
     * below the total count. A null response ends pagination.
     */
    private fun shouldPaginate(response: EntityListResponse?): Boolean {
        response?.let {
            totalEntities = it.totalCount
            return it.results.size == 50 &&
                    (this.offset + 50) < it.totalCount
        }
        return false
    }

    companion object {

        const val OFFSET = "offset"

        /**
         * Writes a sync request with the given offset on an IO thread, then replaces any queued
         * ENTITY_DOWNLOAD work on the main thread. The work is not scheduled if the insert fails,
         * and the error is only logged.
         */
        fun enqueueDownloadEntitiesWork(offset: Int) {
            Completable.fromAction {
                val impl = SyncRepositoryImpl()
                val sync = DbSync()
                sync.id = impl.getSyncId(SyncType.ENTITY_DOWNLOAD, null)
                sync.method = SyncType.ENTITY_DOWNLOAD.name
                val payload = mapOf(OFFSET to offset.toString())
                sync.paylod = MapUtil.toString(payload)
                impl.insertSyncRequest(sync)
            }
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({
                    WorkerUtils.createUniqueOneTimeRequest(
                        createWorkRequest(),
                        SyncType.ENTITY_DOWNLOAD.name,
                        ExistingWorkPolicy.REPLACE
                    )
                }, {
                    Timber.d(it)
                })
        }

        /**
         * Schedules the work without writing a sync request, so the run does nothing unless one is
         * already stored.
         */
        fun startAutoSync() {
            WorkerUtils.createUniqueOneTimeRequest(
                createWorkRequest(),
                SyncType.ENTITY_DOWNLOAD.name,
                ExistingWorkPolicy.REPLACE
            )
        }

        /**
         * The request runs only with a connected network and receives the sync type and IS_API_KEY
         * as input data.
         */
        private fun createWorkRequest(): OneTimeWorkRequest {
            val constraints = Constraints.Builder().setRequiredNetworkType(
                NetworkType.CONNECTED
            ).build()
            val data =
                Data.Builder().putString("KEYTYPE", SyncType.ENTITY_DOWNLOAD.name)
                    .putBoolean(AppWorker.IS_API_KEY, true)
                    .build()
            return WorkerUtils.oneTimeRequestBuild(
                constraints,
                data,
                SyncType.ENTITY_DOWNLOAD.name,
                SyncType.ENTITY_DOWNLOAD.name,
                true
            )
        }
    }
}
