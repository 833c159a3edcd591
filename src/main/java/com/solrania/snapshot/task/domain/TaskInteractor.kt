/*
 * Defines the task operations the rest of the app calls. These cover changing a task's status on
 * the server, reading and writing the locally stored copies, and fetching filtered task lists.
 * Calls that return Single are asynchronous. The others return immediately, and some of them
 * report success as a Boolean.
 */
package com.solrania.snapshot.task.domain

import android.content.Context

import com.solrania.snapshot.task.model.FilterTaskResponse
import com.solrania.snapshot.task.model.TaskEditRequest
import com.solrania.snapshot.task.model.TaskResponse
import com.solrania.snapshot.task.model.TaskView

import io.reactivex.Single

interface TaskInteractor {
    fun completeTask(taskId: String): Single<List<TaskResponse>>
    fun cancelTask(taskId: String): Single<List<TaskResponse>>
    fun updateTask(taskResponse: TaskResponse?)
    /**
     * isMyTasks decides whether the fetched task is also written to the local store. The result is
     * always the mapped view, and it may be null.
     */
    fun fetchTask(taskId: String, isMyTasks: Boolean, appId: String, context: Context): Single<TaskView?>
    fun clearTaskSubmitStatus(taskId: String)
    fun setError(taskId: String, error: String?)
    fun markTaskCancelled(taskId: String): Boolean
    fun markTaskCompletedWithoutForm(taskId: String): Boolean
    fun markTaskRescheduled(taskEditRequest: TaskEditRequest): Boolean
    fun rescheduleTask(taskEditRequest: TaskEditRequest, taskId: String): Single<TaskResponse>
    fun getDbTasks(context: Context, appId: String): Single<List<TaskView>>
    fun getDbTask(taskId: String, context: Context): Single<TaskView>
    fun updateTasks(list: List<TaskResponse>?)
    /**
     * keyValuePair holds filter values by string key. ifModifiedSince is passed through to the
     * repository for a conditional request.
     */
    fun getTasks(keyValuePair: MutableMap<String, String>, ifModifiedSince: String?): Single<FilterTaskResponse>
    fun canBeCompleted(taskView: TaskView): Boolean
    fun removedTasksByDefinition(taskDefinitionId: String, mills: Long, appId: String)
    fun deleteAllTasks(appId: String)
    fun updateTaskIfLocallyAvailable(taskResponse: TaskResponse)
    fun getSubmittedTaskCount(appId: String): Single<Int>
    fun updateFormSubmittedFlag(taskId: String, isSubmitted: Boolean)
    fun deleteTask(taskId: String?)
}
