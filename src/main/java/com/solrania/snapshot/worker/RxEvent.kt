/*
 * Groups the value types passed around as events: task reloads and downloads, form submission
 * results and errors, proof notices, auth failures and per-SyncType download progress, plus two
 * status enums. Every payload is a data class, so equality and copy come from its constructor
 * fields.
 */
package com.solrania.snapshot.worker

import com.solrania.snapshot.data.DbFormSubmission

sealed class RxEvent {

    data class EventTaskReload(val eventName: String, val taskId: String? = null)

    data class EventFormSubmission(val formSubmissionTempId: String? = null,
                                   val formSubmissionData: DbFormSubmission
    )

    data class EventFormSubmissionError(val formSubmissionTempId: String? = null, val errorCode: String? = null, val errorMessage: String? = null)

    data class EventTaskDownload(val pageIndex: Int, val isDownloading: Boolean = false, val isLastCallResult: Boolean = false, val message: String? = null)

    data class EventNotifyProofs(val formSubmissionTempId: String, val formSubmissionId: String)

    data class EventFormSubmissionRefresh(val isRefresh: Boolean = false)

    data class AuthFailureException(val eventName: String)

    /**
     * status defaults to START and downloadedItemCount to 0, so an event built with only a
     * requestType reports a request that has just begun with nothing fetched.
     */
    data class DownloadProgress(val requestType: SyncType, val isLastPage: Boolean = false, val downloadedItemCount: Int = 0, val status: API_REQUEST_STATUS = API_REQUEST_STATUS.START)

    enum class API_REQUEST_STATUS {
        START,
        IN_PROGRESS,
        SUCCESS,
        FAILURE
    }

    enum class TaskEvent {
        TASK_DELETED,
        TASK_REASSIGNED,
        TASK_RESCHEDULE,
        FORM_UPDATE
    }
}
