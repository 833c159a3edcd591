/*
 * Schedules and performs the weekly clean-up. The companion enqueues a 7-day periodic AppWorker
 * request typed CLEAN_UP, and AppWorker routes it back to triggerDataClean. That method reads the
 * stored media paths, cleans the form records, deletes each media file and then removes old tasks,
 * returning success.
 */
package com.solrania.snapshot.worker

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.PeriodicWorkRequest

import com.solrania.snapshot.common.ImageUtil

import java.util.concurrent.TimeUnit

import timber.log.Timber

class DataCleanWorker {

    companion object {
        val TAG: String = DataCleanWorker::class.java.canonicalName
        /**
         * One repository is shared by every DataCleanWorker instance; it is created when the
         * companion is first used.
         */
        val dataCleanRepositoryImpl = DataCleanRepositoryImpl()

        fun initiateDataCleanWorker() {
            // The unique work name is the CLEAN_UP name followed by TAG. Under WorkManager's KEEP
            // policy, an existing request with that name is left in place, so repeated calls do
            // not restart the 7-day period.
            WorkerUtils.createUniquePeriodicRequest(createPeriodicWorker(), SyncType.CLEAN_UP.name + TAG, ExistingPeriodicWorkPolicy.KEEP)
        }

        private fun createPeriodicWorker() : PeriodicWorkRequest {
            Timber.tag(TAG).e("Creating Weekly request to clean data")
            val inputData = Data.Builder()
                .putString(AppWorker.KEY_TYPE, SyncType.CLEAN_UP.name)
                .build()

            return PeriodicWorkRequest
                .Builder(AppWorker::class.java, 7, TimeUnit.DAYS)
                .setConstraints(Constraints.NONE)
                .setInputData(inputData)
                .addTag(TAG)
                .build()
        }
    }

    fun triggerDataClean() : ListenableWorker.Result {

        Timber.tag(TAG).e("Data Clean started")
        // The list is read before cleanForms runs, so it reflects the records as they were before
        // cleaning.
        val mediaList = dataCleanRepositoryImpl.getMediaList()
        Timber.tag(TAG).e("Media List Size = " + mediaList.size)
        val isDataCleaned = dataCleanRepositoryImpl.cleanForms()
        if(isDataCleaned != 0){
            Timber.tag(TAG).e("Data Cleaned successfully")
        }

        if(mediaList.isNotEmpty()){
            for(i in mediaList){
                Timber.tag(TAG).e("Media deleted")
                ImageUtil.deleteImage(i)
            }
        }
        //delete old tasks
        dataCleanRepositoryImpl.cleanTasks()
        // Success is returned even when nothing was cleaned, so this method never asks WorkManager
        // for a retry.
        return ListenableWorker.Result.success()
    }
}
