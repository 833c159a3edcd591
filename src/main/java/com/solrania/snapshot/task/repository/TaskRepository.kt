/*
 * Declares the task data operations the app relies on. Server calls return RxJava Singles that the
 * caller must subscribe to. Local database writes return nothing or a Boolean. Local reads are
 * also exposed as Singles.
 */
package com.solrania.snapshot.task.repository

import com.solrania.snapshot.data.DbTask
import com.solrania.snapshot.task.model.FilterTaskRequest
import com.solrania.snapshot.task.model.FilterTaskResponse
import com.solrania.snapshot.task.model.TaskEditRequest
import com.solrania.snapshot.task.model.TaskResponse
import com.solrania.snapshot.task.model.TaskStatusUpdateRequest

import io.reactivex.Single

interface TaskRepository {
    /**
     * Sends a status change for one app to the server and yields the list of task responses it
     * returns.
     */
    fun taskStatusUpdate(appId: String, taskStatusUpdateRequest: TaskStatusUpdateRequest): Single<List<TaskResponse>>
    fun fetchTask(appId: String, taskId: String): Single<TaskResponse>
    fun rescheduleTask(taskEditRequest: TaskEditRequest, appId: String, taskId: String): Single<TaskResponse>
    /**
     * The methods from here through updateFormSubmittedFlag act on locally stored DbTask rows
     * rather than the server.
     */
    fun updateTasks(list: List<DbTask>)
    fun updateTask(task: DbTask)
    fun clearTaskSubmitStatus(taskId: String)
    fun setError(taskId: String, error: String)
    /**
     * The three mark methods return true only when the stored task was found and rewritten.
     */
    fun markTaskCancelled(taskId: String): Boolean
    fun markTaskCompletedWithoutForm(taskId: String): Boolean
    fun markTaskRescheduled(taskEditRequest: TaskEditRequest): Boolean
    fun deleteTask(taskId: String)
    fun getDbTasks(appId: String): Single<MutableList<DbTask>>
    fun getDbTask(taskId: String):Single<DbTask>
    /**
     * pageIndex and lastDownloadTime are passed to the server so it can page and limit results.
     */
    fun getTasks(filterTaskRequest: FilterTaskRequest, lastDownloadTime: String?, appId: String, pageIndex: Int): Single<FilterTaskResponse>
    fun getSubmittedTaskCount(appId: String): Single<Int>
    /**
     * Removes local tasks of one definition whose start time is at or after millis.
     */
    fun removedTasksByDefinition(taskDefinitionId: String, millis: Long, appId: String)
    fun deleteAllTasks(appId: String)
    fun updateFormSubmittedFlag(taskId: String, isSubmitted: Boolean)
}
