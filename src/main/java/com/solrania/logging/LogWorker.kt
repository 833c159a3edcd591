/*
 * Uploads a newline-delimited JSON log file in the background and schedules that upload through
 * WorkManager. The companion builds a one-time request for ESWorker that carries the file path as
 * input data, needs a network connection and backs off exponentially. It enqueues the request as
 * unique work named by the same path. When the worker runs, it reads the file, sends it through
 * LogRepositoryImpl, deletes the file only after a successful response, and returns retry for a
 * missing path or a failed upload.
 */
package com.solrania.logging

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.io.File
import java.util.concurrent.TimeUnit

class LogWorker(private val inputData: Data) {


    /**
     * The result depends on the isFailure flag set inside the subscribe callbacks. The flag is
     * read as soon as subscribe returns, so only callbacks already delivered by then affect
     * whether retry or success is returned.
     */
    fun triggerLogWoker(): ListenableWorker.Result {
        val repository = LogRepositoryImpl()

        // A missing path returns retry rather than failure, so WorkManager reschedules the work
        // under its backoff criteria.
        val path = inputData.getString(LOG_FILE_PATH) ?: return ListenableWorker.Result.retry()

        val data = readNDJson(path)
        var isFailure = false
        repository.uploadLogData(data).subscribe(
            { response ->
                if (response.isSuccessful) {
                    // The file is removed only after a successful response, so any failure leaves
                    // it on disk for the next attempt to read again.
                    FileUtils.deleteFile(path)
                } else {
                    isFailure = true
                }
            },
            {
                isFailure = true
            })

        return if (isFailure) ListenableWorker.Result.retry() else ListenableWorker.Result.success()
    }

    private fun readNDJson(filePath: String): String {
        val fileInputStream = File(filePath).inputStream()
        var nsjsonString = ""
        val lineList = mutableListOf<String>()

        // useLines closes the reader once iteration ends. Every line gets a trailing newline, so
        // lines "a" and "b" become "a\nb\n", and an empty file yields "".
        fileInputStream.bufferedReader().useLines { lines -> lines.forEach {
            lineList.add(it)
            nsjsonString += it + "\n"
        }}
        return nsjsonString
    }

    companion object {
        val TAG: String = LogWorker::class.java.canonicalName
        const val LOG_FILE_PATH = "logFilePath"

        /**
         * This is obtained once through the no-argument getInstance call and is a var, so callers
         * can assign a different instance before scheduling.
         */
        var workManager: WorkManager = WorkManager.getInstance()

        /**
         * Method to create the Immediate log upload work request.
         *
         */
        fun createLogWorker(filePath: String) {
            // Because the unique name is the file path and the policy is REPLACE, scheduling the
            // same path again replaces any pending work for that path instead of queuing a
            // duplicate.
            createUniqueOneTimeRequest(
                createWorkRequest(filePath),
                filePath,
                ExistingWorkPolicy.REPLACE
            )
        }

        private fun createWorkRequest(filePath: String): OneTimeWorkRequest {

            val constraints: Constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()


            val data: Data = Data.Builder().putString(LOG_FILE_PATH, filePath).build()


            // The file path doubles as the primary tag and no secondary tag is given. Backoff is
            // enabled, and initialDelay keeps its default of false, so the first run waits only
            // for connectivity.
            return oneTimeRequestBuild(
                constraints,
                data,
                filePath,
                null,
                true
            )
        }


        /**
         * Method to create unique work request of work manager.
         *
         */
        fun createUniqueOneTimeRequest(request: OneTimeWorkRequest, workName: String, existingWorkPolicyStatus: ExistingWorkPolicy
        ) {
            workManager.enqueueUniqueWork(workName, existingWorkPolicyStatus, request)
        }

        /**
         * Builds a one time request for [ESWorker].
         *
         * @param constraints constraints of the work
         * @param data input data of the work
         * @param primaryTag tag always added to the work
         * @param secondaryTag optional additional tag
         * @param enableBackOffPolicy whether to use exponential backoff
         * @param initialDelay whether to delay the first run
         * @return OneTimeWorkRequest
         */
        private fun oneTimeRequestBuild(
            constraints: Constraints, data: Data, primaryTag: String,
            secondaryTag: String? = null, enableBackOffPolicy: Boolean = false, initialDelay: Boolean = false
        ): OneTimeWorkRequest {
            val builder = OneTimeWorkRequest.Builder(ESWorker::class.java)
                .setConstraints(constraints)
                .setInputData(data)
                .addTag(primaryTag)
            // The secondary tag is added only when it is non-null.
            secondaryTag?.let { builder.addTag(it) }

            if (enableBackOffPolicy)
                // Exponential backoff starts at one minute and roughly doubles with each retry.
                builder.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)

            if (initialDelay)
                builder.setInitialDelay(30, TimeUnit.SECONDS)
            return builder.build()
        }
    }
}
