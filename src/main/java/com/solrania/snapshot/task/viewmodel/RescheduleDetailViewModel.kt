/*
 * Validates a reschedule form and submits the new date and times, either to the server or by
 * marking the task locally and scheduling a background worker. Results reach the screen only
 * through LiveData. taskLiveData carries the updated TaskView, formValidLiveData carries a map of
 * field keys to error messages, and the progress, toast and error values come from BaseViewModel.
 * In each Rx chain the work runs on the io scheduler and results are handled on the main thread.
 * The online and database chains are added to disposables.
 */
package com.solrania.snapshot.task.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.solrania.snapshot.R
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.common.AppUtil
import com.solrania.snapshot.common.TimeUtils
import com.solrania.snapshot.network.NetworkErrorUtil
import com.solrania.snapshot.task.domain.TaskInteractor
import com.solrania.snapshot.task.domain.TaskInteractorImpl
import com.solrania.snapshot.task.model.TaskEditRequest
import com.solrania.snapshot.task.model.TaskView
import com.solrania.snapshot.task.repository.TaskRepositoryImpl
import com.solrania.snapshot.view.BaseViewModel
import com.solrania.snapshot.view.LiveDataItem
import com.solrania.snapshot.worker.TaskRescheduleWorker

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class RescheduleDetailViewModel : BaseViewModel() {

    /**
     * Supplies the "dateFormat" pattern that isValid uses to read dateString.
     */
    private val sharedPref = MyApplication.get().sharedPref
    private val taskInteractor: TaskInteractor = TaskInteractorImpl(TaskRepositoryImpl())

    /**
     * Filled after a successful online reschedule or after reading the task from the database.
     */
    private val taskLiveData : MutableLiveData<TaskView> = MutableLiveData()
    /**
     * An empty map means every check passed; the possible keys are "date", "startTime", "endTime"
     * and "time".
     */
    private val formValidLiveData : MutableLiveData<LiveDataItem<Map<String, String>>> = MutableLiveData()

    fun observeTask() : MutableLiveData<TaskView>{
        return taskLiveData
    }

    fun observeFormValidation() : MutableLiveData<LiveDataItem<Map<String, String>>>{
        return formValidLiveData
    }

    fun rescheduleTask(taskEditRequest : TaskEditRequest, taskView: TaskView, context: Context){
        // Shown before subscribing; both the success and the error branch hide it again.
        showProgressDialogLiveData.value = true
        disposables.add(
            taskInteractor.rescheduleTask(taskEditRequest, taskView.taskId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if(it != null) {
                        // Copies the request's times and date into the TaskView that was passed
                        // in, then republishes that same instance.
                        taskView.startTime = taskEditRequest.startTime
                        taskView.endTime = taskEditRequest.endTime
                        taskView.taskDate = taskEditRequest.scheduleStartDate
                        // Uses the device clock at the moment the response arrives.
                        taskView.statusUpdateTime = System.currentTimeMillis()
                        taskLiveData.value = taskView
                    }
                    showProgressDialogLiveData.value = false
                    // The toast appears even when the response was null and the task was left
                    // unchanged.
                    showToastLiveData.value = context.getString(R.string.request_accepted_by_server)
                },{
                    errorResponse.value = NetworkErrorUtil.handleError(it)
                    showProgressDialogLiveData.value = false
                })
        )
    }

    override fun onCleared() {
        super.onCleared()
        Timber.i("onCleared")
    }

    fun rescheduleTaskOffline(taskEditRequest : TaskEditRequest, taskId: String, context: Context, appId: String){
        // Starts true and is overwritten on the io thread; the completion callback reads it only
        // after the action has finished.
        var isSuccess = true
         Completable.fromAction({
            isSuccess = taskInteractor.markTaskRescheduled(taskEditRequest)
        }).observeOn(AndroidSchedulers.mainThread())
             .subscribeOn(Schedulers.io())
             .subscribe({
            Timber.i("Rescheduled task $taskId")
                 if(isSuccess) {
                     // The worker is scheduled only when the local mark succeeded.
                     TaskRescheduleWorker.rescheduleWork(taskEditRequest, taskId, appId)
                     if (AppUtil.isNetworkAvailable(context)) {
                         // When online, only the progress flag is raised here; there is no toast
                         // and no database reload.
                         showProgressDialogLiveData.value = true
                     } else {
                         showToastLiveData.value = context.getString(R.string.task_submitted_message)
                         // When offline, the task is reread from the database so the screen shows
                         // the locally marked values.
                         getDbTask(taskId, context)
                     }
                 }else{
                     // A false result from markTaskRescheduled ends here, and no worker is
                     // scheduled.
                     showToastLiveData.value = context.getString(R.string.task_reassigned_or_removed)
                 }
        },{
            // Failures are only logged, with no errorResponse and no toast.
            Timber.e(it)
        })
    }


    fun getDbTask(taskId: String, context: Context){
        disposables.add(taskInteractor.getDbTask(taskId, context)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                    taskLiveData.value  = it
            },{
                errorResponse.value = NetworkErrorUtil.handleError(it)
            }))
    }


    fun isValid(dateString : String, startTime : String, endTime: String, context: Context, millis: Long){
        // Built fresh on each call, so errors from earlier calls never carry over.
        val validationMap = mutableMapOf<String, String>()

        if(dateString.isEmpty()){
            validationMap["date"] = (context.getString(R.string.date_is_required_field))
        }else{
            validationMap.remove("date")
        }

        if(startTime.isEmpty()){
            validationMap["startTime"] = (context.getString(R.string.start_time_is_required_field))
        }else{
            validationMap.remove("startTime")
        }

        if(endTime.isEmpty()){
            validationMap["endTime"] = (context.getString(R.string.end_time_is_required_field))
        }else{
            validationMap.remove("endTime")
        }

        try {
            // The time checks run only when both times are present.
            if (startTime.isNotEmpty() && endTime.isNotEmpty()) {
                val timeValid = TimeUtils.isEndTimeAfterStartTime(startTime, endTime)
                // The current-time error needs the end to be after the start; for example, today
                // with start 10:00 and end 09:00 gives timeValid false, so the ordering error is
                // reported instead.
                if (timeValid && TimeUtils.isToday(dateString, sharedPref.getString("dateFormat")) &&
                    !TimeUtils.isValidStartTimeForADay(dateString, startTime, sharedPref.getString("dateFormat"), millis)) {
                    validationMap["time"] = (context.getString(R.string.current_time_can_not_be_greater_than_start_time))
                } else if (!timeValid) {
                    validationMap["time"] = (context.getString(R.string.start_time_can_not_be_greater_than_end_time))
                } else {
                    validationMap.remove("time")
                }
            }
        }catch(e: Exception){
            e.printStackTrace()
            // Any parsing failure, such as a date that does not match dateFormat, is reported as
            // the ordering error.
            validationMap["time"] = (context.getString(R.string.start_time_can_not_be_greater_than_end_time))
        }
        // Published on every call, even when the map is empty.
        formValidLiveData.value = LiveDataItem(validationMap)
    }


}
