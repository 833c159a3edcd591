/*
 * WorkManager entry point. It wraps the work request's input data in a LogWorker and returns that
 * worker's Result.
 */
package com.solrania.logging

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

class ESWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        var logWorker = LogWorker(inputData)
        return logWorker.triggerLogWoker()
    }
}
