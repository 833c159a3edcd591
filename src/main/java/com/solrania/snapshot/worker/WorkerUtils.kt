/*
 * Wraps WorkManager to build, enqueue, query and cancel jobs that run AppWorker. A request is made
 * with oneTimeRequestBuild or periodicRequestBuild and then handed to one of the enqueue
 * functions. Its input Data comes from createAPIInputData, and a worker's result is packed by
 * createOutputData. Every helper except getOutputWorkInfo goes through the shared companion
 * workManager, and the status queries block the calling thread until WorkManager answers. Gson
 * turns an Observable's first item into a JSON string and turns such a string back into an
 * ApiResponse.
 */
package com.solrania.snapshot.worker

import androidx.lifecycle.LiveData
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager

import com.google.gson.Gson
import com.solrania.snapshot.network.ApiResponse

import io.reactivex.Observable

import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

import timber.log.Timber

class WorkerUtils {

    init {
        // Each construction assigns the shared companion field again, though it already holds an
        // instance from the moment the companion was initialised.
        workManager = WorkManager.getInstance()
    }

    companion object {

        var workManager: WorkManager = WorkManager.getInstance()

        /** Builds a one time work request*/
        fun oneTimeRequestBuild(
            constraints: Constraints,
            data: Data,
            primaryTag: String,
            secondaryTag: String? = null,
            enableBackOffPolicy: Boolean = false,
            initialDelay: Boolean = false
        ): OneTimeWorkRequest {

            // The primary tag is always added, so getRunningWorkId, getWorkStatusByTag,
            // getOutputWorkInfo and cancelByTag can find this work by it.
            val request = OneTimeWorkRequest.Builder(AppWorker::class.java)
                .setConstraints(constraints)
                .setInputData(data)
                .addTag(primaryTag)

            if (secondaryTag != null) {
                request.addTag(secondaryTag)
            }

            if (enableBackOffPolicy) {
                // Exponential backoff starting at one minute makes retries wait about 1, 2, 4, 8
                // minutes and so on, up to WorkManager's own maximum.
                request.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
            }

            if (initialDelay) {
                //delay the worker to let the previous worker to run first.
                request.setInitialDelay(30, TimeUnit.SECONDS)
            }

            return request.build()
        }

        /** Builds a periodic work request*/
        fun periodicRequestBuild(
            constraints: Constraints,
            tag: String,
            data: Data,
            repeatInterval: Long

        ): PeriodicWorkRequest {

            // repeatInterval is taken in hours, so 6 repeats every six hours.
            return PeriodicWorkRequest.Builder(AppWorker::class.java, repeatInterval, TimeUnit.HOURS)
                .setConstraints(constraints)
                .setInputData(data)
                .addTag(tag)
                .build()
        }

        fun createOneTimeRequest(request: OneTimeWorkRequest) {
            // A plain enqueue does no de-duplication, so enqueuing two requests with the same tag
            // schedules two independent works.
            workManager.enqueue(request)
        }

        fun createPeriodicRequest(request: PeriodicWorkRequest) {
            workManager.enqueue(request)
        }

        fun createUniqueOneTimeRequest(
            request: OneTimeWorkRequest,
            workName: String,
            existingWorkPolicyStatus: ExistingWorkPolicy
        ) {
            // The policy decides what happens when unfinished work named workName already exists.
            // For example, KEEP keeps the old work and drops this request, while REPLACE cancels
            // the old work and enqueues this one.
            workManager.enqueueUniqueWork(
                workName,
                existingWorkPolicyStatus,
                request
            )
        }

        fun createUniquePeriodicRequest(
            request: PeriodicWorkRequest,
            workName: String,
            existingWorkPolicyStatus: ExistingPeriodicWorkPolicy
        ) {
            workManager.enqueueUniquePeriodicWork(
                workName,
                existingWorkPolicyStatus,
                request
            )
        }

        // Marks the input as an API call and carries the request type and the request payload string
        fun createAPIInputData(type: Int, requestClass: String): Data {
            // The keys are literal strings here, so any code reading this Data must use exactly
            // the same spellings.
            return Data.Builder()
                .putBoolean(AppWorker.IS_API_KEY, true)
                .putInt("KEYTYPE", type)
                .putString("PAYLOADSTR", requestClass)
                .build()
        }

        fun createOutputData(
            result: Boolean,
            successResponseData: String?,
            errorResponseData: String? = null
        ): Data {

            // Logs both payload strings in full at info level.
            Timber.i("createOutputData $result $successResponseData $errorResponseData")
            val builder = Data.Builder()
                .putBoolean("OUTPUTRESULT", result)

            // A null payload is left out rather than stored, so a reader calling getString on that
            // key gets null.
            if (successResponseData != null) {
                builder.putString("OUTPUTDATA", successResponseData)
            }

            if (errorResponseData != null) {
                builder.putString("error_response_data", errorResponseData)
            }

            return builder.build()
        }

        fun getRunningWorkId(tag: String): String? {

            try {
                // get() blocks until WorkManager returns every work carrying this tag, including
                // finished ones.
                val workInfoList = workManager.getWorkInfosByTag(tag).get()
                for (workInfo: WorkInfo in workInfoList) {
                    val workState = workInfo.state
                    val running = workState === WorkInfo.State.RUNNING
                    val enqueued =
                        workState === WorkInfo.State.ENQUEUED
                    // The first running or enqueued entry wins. With several active works under
                    // one tag, the id returned depends on list order.
                    if (running || enqueued) {
                        return workInfo.id.toString()
                    }
                }
            } catch (e: ExecutionException) {
                // After printing the stack trace the function returns null, the same as when no
                // work is active, so callers cannot tell the two cases apart.
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            return null
        }

        fun getWorkStatusByTag(tag: String): Boolean {

            try {
                val workInfoList = workManager.getWorkInfosByTag(tag).get()
                var status = false
                // Any running or enqueued work in the list makes the result true
                for (workInfo: WorkInfo in workInfoList) {
                    val workState = workInfo.state
                    val running = workState === WorkInfo.State.RUNNING
                    val enqueued =
                        workState === WorkInfo.State.ENQUEUED
                    // Once true, this stays true, so a running entry followed by a finished one
                    // still gives true.
                    status = status or running or enqueued
                }
                return status
            } catch (e: ExecutionException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            // A failed or interrupted query also gives false, indistinguishable from having no
            // active work.
            return false
        }

        private fun getWorkStatus(workState: WorkInfo.State): Boolean {

            if (workState.isFinished) {
                /** work is completed*/
                return true
            } else if (workState === WorkInfo.State.SUCCEEDED) {
                /** work completed successfully***/
                return true
            }
            return false /** work is not finished yet**/
        }

        fun <T> serializeToJson(response: Observable<T>): String {
            val gson = Gson()
            // blockingFirst waits for the first emitted item. An empty Observable throws
            // NoSuchElementException, and an error emitted by the Observable is rethrown here.
            return gson.toJson(response.blockingFirst())
        }

        fun deserializeFromJson(jsonString: String): ApiResponse {
            val gson = Gson()
            // Gson ignores JSON fields ApiResponse lacks and leaves absent ones at null or default
            // values.
            return gson.fromJson(jsonString, ApiResponse::class.java)
        }

        fun getOutputWorkInfo(tag: String): LiveData<List<WorkInfo>> {
            // The returned LiveData emits a fresh list whenever any work with this tag changes
            // state.
            return WorkManager.getInstance()
                .getWorkInfosByTagLiveData(
                    tag
                )
        }

        fun cancelByTag(tag: String) {
            // Cancels every unfinished work with the tag, periodic ones included.
            workManager.cancelAllWorkByTag(tag)
        }

        fun pruneWork() {
            // Removes finished work records from WorkManager's store, so later tag queries and
            // getOutputWorkInfo no longer list them.
            workManager.pruneWork()
        }
    }
}
