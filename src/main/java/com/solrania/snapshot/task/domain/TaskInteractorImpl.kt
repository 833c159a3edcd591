/*
 * Implements TaskInteractor as a thin layer over TaskRepository. It reads the current appId and
 * uid from SharedPref on every call. Server responses are mapped to DbTask through DbTaskMapper
 * before they are written. Responses the mapper cannot convert are skipped without an error. Reads
 * from the local store are mapped to TaskView with the caller's Context. getTasks turns a loose
 * string map into a FilterTaskRequest before it delegates.
 */
package com.solrania.snapshot.task.domain

import android.content.Context

import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.common.TimeUtils
import com.solrania.snapshot.data.DbTask
import com.solrania.snapshot.data.mapper.DbTaskMapper
import com.solrania.snapshot.repository.SharedPref
import com.solrania.snapshot.task.model.DateInterval
import com.solrania.snapshot.task.model.FilterTaskRequest
import com.solrania.snapshot.task.model.FilterTaskResponse
import com.solrania.snapshot.task.model.TaskEditRequest
import com.solrania.snapshot.task.model.TaskResponse
import com.solrania.snapshot.task.model.TaskStatusUpdateRequest
import com.solrania.snapshot.task.model.TaskView
import com.solrania.snapshot.task.model.toTaskView
import com.solrania.snapshot.task.repository.TaskRepository

import io.reactivex.Single

import java.util.ArrayList
import java.util.Locale

import timber.log.Timber

class TaskInteractorImpl(private val taskRepository: TaskRepository) :
    TaskInteractor {
    /**
     * Taken from the application singleton at construction, so MyApplication must be ready before
     * this class is created.
     */
    private val sharedPref: SharedPref = MyApplication.get().sharedPref


    override fun completeTask(taskId: String): Single<List<TaskResponse>> {
        val taskStatusRequest = TaskStatusUpdateRequest(
            mutableListOf(taskId),
            "COMPLETED"
        )
        // The appId is read fresh on each call, so a changed value takes effect on the next
        // request.
        val appId = sharedPref.getString("appId")
        return taskRepository.taskStatusUpdate(appId, taskStatusRequest)
    }

    override fun cancelTask(taskId: String): Single<List<TaskResponse>> {
        val taskStatusRequest = TaskStatusUpdateRequest(
            mutableListOf(taskId),
            "CANCELLED"
        )
        val appId = sharedPref.getString("appId")
        return taskRepository.taskStatusUpdate(appId, taskStatusRequest)
    }

    /**
     * Does nothing when the response is null or the mapper returns null.
     */
    override fun updateTask(taskResponse: TaskResponse?) {
        taskResponse?.let {
            val dbTask = DbTaskMapper.from(it)
            dbTask?.let {
                taskRepository.updateTask(it)
            }
        }
    }

    override fun updateTaskIfLocallyAvailable(taskResponse: TaskResponse) {
        // The local lookup acts as an existence check. Only its success callback writes the new
        // data, and a failed lookup is just logged. A null taskId is looked up with an empty
        // string instead.
        taskRepository.getDbTask(taskResponse.taskId?:"")
            .subscribe({
                val dbTask = DbTaskMapper.from(taskResponse)
                dbTask?.let {
                    it.taskId = it.taskId
                    taskRepository.updateTask(it)
                }
            }, { Timber.d(it) })
    }

    override fun fetchTask(
        taskId: String, isMyTasks: Boolean, appId: String,
        context: Context
    ): Single<TaskView?>{
        return taskRepository.fetchTask(appId, taskId)
            .flatMap { taskResponse: TaskResponse ->
                if (isMyTasks || taskResponse.resourceId == sharedPref.getString("uid")) {
                    updateTask(taskResponse)
                }
                Single.just(taskResponse.toTaskView(context))
            }
    }

    override fun clearTaskSubmitStatus(taskId: String) {
        taskRepository.clearTaskSubmitStatus(taskId)
    }

    override fun setError(taskId: String, error:String?) {
        // A null error is ignored, so any error already stored for the task stays in place.
        error?.let { taskRepository.setError(taskId, it) }
    }

    override fun markTaskCancelled(taskId: String): Boolean {
        return taskRepository.markTaskCancelled(taskId)
    }

    override fun markTaskCompletedWithoutForm(taskId: String): Boolean {
        return taskRepository.markTaskCompletedWithoutForm(taskId)
    }

    override fun markTaskRescheduled(taskEditRequest: TaskEditRequest): Boolean {
        return taskRepository.markTaskRescheduled(taskEditRequest)
    }

    override fun deleteTask(taskId: String?) {
        taskId?.let { taskRepository.deleteTask(it) }
    }

    override fun rescheduleTask(taskEditRequest: TaskEditRequest, taskId: String): Single<TaskResponse> {
        return taskRepository.rescheduleTask(taskEditRequest, sharedPref.getString("appId"), taskId)
    }

    override fun getDbTasks(context: Context, appId: String): Single<List<TaskView>> {
        Timber.i("getDbTasks Called")
        return taskRepository.getDbTasks(appId)
            .flatMap { dbTasks: List<DbTask> ->
                val taskViews = ArrayList<TaskView>()
                // Each row is converted in order, so an empty table gives an empty list.
                for (task in dbTasks) {
                    taskViews.add(task.toTaskView(context))
                }
                Single.just(taskViews)
            }
    }

    override fun getSubmittedTaskCount(appId: String): Single<Int> {
        return taskRepository.getSubmittedTaskCount(appId)
    }

    override fun getDbTask(taskId: String, context: Context): Single<TaskView> {
        Timber.i("getDbTask Called")
        return taskRepository.getDbTask(taskId)
            .flatMap { dbTask: DbTask ->
                Single.just(dbTask.toTaskView(context))
            }
    }

    override fun updateTasks(list: List<TaskResponse>?) {
        // A null list logs "update Tasksnull" and skips the repository call.
        Timber.i("update Tasks" + list?.size)
        list?.let {
            val dbTaskList = ArrayList<DbTask>()
            for (task in list) {
                val dbTask = DbTaskMapper.from(task)
                // Entries the mapper rejects are dropped. The repository can therefore receive
                // fewer tasks than were passed in, or none at all.
                dbTask?.let { dbTaskList.add(dbTask) }
            }
            taskRepository.updateTasks(dbTaskList)
        }
    }

    override fun getTasks(keyValuePair: MutableMap<String, String>, ifModifiedSince: String?): Single<FilterTaskResponse>{

        // Keys missing from the map leave the matching request fields at their defaults.
        val filterTaskRequest = FilterTaskRequest(sharedPref.getString("appId"))

        keyValuePair["resourceId"]?.let {
            filterTaskRequest.resourceId = it
        }

        keyValuePair["plandId"]?.let {
            // The key is read exactly as "plandId". A non-numeric value throws
            // NumberFormatException synchronously, before any Single is returned.
            filterTaskRequest.planId = it.toLong()
        }

        keyValuePair["entityId"]?.let {
            filterTaskRequest.entityId = it
        }

        keyValuePair["status"]?.let {
            // For example, "all" becomes "ALL" and is then cleared to null. Other values are sent
            // uppercased.
            filterTaskRequest.status = it.uppercase(Locale.getDefault())
            if (filterTaskRequest.status == "ALL") {
                filterTaskRequest.status = null
            }
        }

        // An interval object is always attached, even when neither date key is present.
        filterTaskRequest.dateInterval = DateInterval()
        keyValuePair["fromDateId"]?.let {
            filterTaskRequest.dateInterval?.startTime = it
        }

        keyValuePair["toDateId"]?.let {
            filterTaskRequest.dateInterval?.endTime = it
        }

        // A missing offset defaults to 0. A non-integer value throws NumberFormatException.
        val offset = keyValuePair["offset"]?.toInt() ?: 0

        return taskRepository.getTasks(filterTaskRequest, ifModifiedSince, sharedPref.getString("appId"), offset)
    }

    // A task can be completed once its start time (or, failing that, its task date) has passed
    override fun canBeCompleted(taskView: TaskView): Boolean {
        // Without taskDateInMillis the result is false, even when startTime is set.
        if (taskView.taskDateInMillis != null) {
            var taskTime: Long? = null
            if (!taskView.startTime.isNullOrBlank()) {
                // If startTime is non-blank but getMillis returns null, the code falls back to the
                // task date below.
                taskTime = TimeUtils.getMillis(taskView.startTime)
            }
            if (taskTime == null) {
                taskTime = taskView.taskDateInMillis ?: 0L
            }
            // The comparison is strict. For example, with a start of 1000 ms the task becomes
            // completable only once the clock reads 1001 ms or later.
            return taskTime < System.currentTimeMillis()
        }
        return false

    }

    /**
     * Passes the definition id, the millisecond value and appId straight through, and returns
     * nothing to report the outcome.
     */
    override fun removedTasksByDefinition(taskDefinitionId: String, mills: Long, appId: String) {
        taskRepository.removedTasksByDefinition(taskDefinitionId, mills, appId)
    }

    override fun deleteAllTasks(appId: String) {
        taskRepository.deleteAllTasks(appId)
    }

    /**
     * Sets the form-submitted flag to the given value. clearTaskSubmitStatus above is a separate
     * repository call.
     */
    override fun updateFormSubmittedFlag(taskId: String, isSubmitted: Boolean) {
        taskRepository.updateFormSubmittedFlag(taskId, isSubmitted)
    }
}
