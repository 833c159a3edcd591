/*
 * Acts as the single WorkManager entry point: it reads a type name from the input data, hands the
 * work to the matching per-type class, and returns that class's Result unchanged. Requests built
 * elsewhere, such as DataCleanWorker's weekly clean-up, put a SyncType name under KEY_TYPE so that
 * they all route through here. The companion holds the input and output key names those classes
 * share.
 */
package com.solrania.snapshot.worker

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

class AppWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        val TAG: String = AppWorker::class.java.canonicalName
        /**
         * This is the same string that doWork reads as the literal "KEYTYPE", so the two must
         * change together.
         */
        const val KEY_TYPE = "KEYTYPE"
        var WORK_DATA = "WORK_DATA"
            private set
        const val OUTPUT_DATA = "OUTPUTDATA"
        const val OUTPUT_RESULT = "OUTPUTRESULT"
        const val PAYLOAD_STR = "PAYLOADSTR"
        var IS_API_KEY = "APICALL"
            private set
        const val PAGE_INDEX = "pageIndex"
        const val ERROR_RESPONSE_DATA = "error_response_data"
        const val FORM_SUBMISSION_ID = "form_submission_id"
        const val FORM_SUBMISSION_TEMP_ID = "form_submission_temp_id"
        const val FORM_MEDIA_PROOF1 = "form_media_proof1"
        const val FORM_MEDIA_PROOF2 = "form_media_proof2"
        const val DATE = "date"
        const val TASK_ID = "task_id"
        const val ID = "id"
        const val UID = "uid"
    }

    override fun doWork(): Result {
        val inputData = inputData
        // A missing type becomes SyncType.INVALID's name, which no branch matches, so it falls
        // through to success.
        var keyName = inputData.getString("KEYTYPE") ?: SyncType.INVALID.name
        // A missing "appId" becomes an empty string; only the task reschedule, status change,
        // download and config branches receive it.
        var uId = inputData.getString("appId") ?: ""
        when(keyName){
            SyncType.TASK_RESCHEDULE.name -> {
                return TaskRescheduleWorker(inputData).taskRescheduleWork(uId)
            }
            SyncType.TASK_STATUS_CHANGE.name -> {
                return TaskStatusChangeWorker(inputData).taskStatusChangeWork(uId)
            }
            SyncType.TASK_DOWNLOAD.name -> {
                return TaskDownloadWorker().taskDownloadWork(uId)
            }
            SyncType.FORM.name -> {
                return FormSubmissionWorker(inputData).formSubmissionWork()
            }
            SyncType.FORM_MEDIA.name -> {
                // The attempt count is passed so that this class can act on how many times
                // WorkManager has already run the request.
                return FormProofSubmissionWorker(inputData,runAttemptCount).formProofSubmissionWork()
            }
            SyncType.CLEAN_UP.name -> {
                return DataCleanWorker().triggerDataClean()
            }
            SyncType.TASK_ACTION.name -> {
                return TaskReminderWorker().taskReminderWork(applicationContext)
            }
            SyncType.ENTITY_DOWNLOAD.name -> {
                return EntitiesDownloadWorker().entitiesDownloadWork()
            }
            SyncType.TASKS_CONFIG.name -> {
                return TasksConfigWorker().tasksConfigWork(uId)
            }
            else -> {
                // Unknown or missing types report success rather than failure, so WorkManager does
                // not retry them.
                return  Result.success()
            }
        }
    }

    override fun onStopped() {
        super.onStopped()
    }
}
