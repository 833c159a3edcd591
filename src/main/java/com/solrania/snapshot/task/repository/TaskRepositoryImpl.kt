/*
 * Implements TaskRepository by joining a Retrofit REST service, used for server-side task
 * operations, with the app database's task DAO, used for the local copy. Every server call builds
 * the RestAPIService from the shared Retrofit instance on demand and passes the "auth" value from
 * shared preferences. Most local writes catch and log exceptions instead of throwing them, so
 * callers get no error signal. deleteAllTasks and updateFormSubmittedFlag let exceptions
 * propagate. The three mark methods read the stored task, edit fields in place, write it back, and
 * report success through a Boolean.
 */
package com.solrania.snapshot.task.repository

import com.solrania.logging.ESLog
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.common.AppUtil
import com.solrania.snapshot.common.TimeUtils
import com.solrania.snapshot.data.DbTask
import com.solrania.snapshot.network.RestAPIService
import com.solrania.snapshot.task.model.FilterTaskRequest
import com.solrania.snapshot.task.model.FilterTaskResponse
import com.solrania.snapshot.task.model.TaskEditRequest
import com.solrania.snapshot.task.model.TaskResponse
import com.solrania.snapshot.task.model.TaskStatusUpdateRequest

import io.reactivex.Single

import timber.log.Timber

class TaskRepositoryImpl : TaskRepository {
    /**
     * Used as the tag for every ESLog error entry in this class.
     */
    private val TAG = TaskRepositoryImpl::class.java.canonicalName!!

    /**
     * These fields are read from the application singleton when the repository is constructed, so
     * MyApplication must already be initialised at that point.
     */
    private val appDatabase = MyApplication.get().database
    private val retrofit = MyApplication.get().getSnapshotRetrofit()
    private val sharedPref = MyApplication.get().getSharedPref()

    private val taskDao = appDatabase.taskDao()
    override fun taskStatusUpdate(appId: String, taskStatusUpdateRequest: TaskStatusUpdateRequest): Single<List<TaskResponse>> {
        // The auth token is read from preferences on every call, so a token changed since
        // construction is picked up.
        return retrofit.create<RestAPIService>(RestAPIService::class.java).updateTaskStatus(sharedPref.getString("auth"), appId, taskStatusUpdateRequest)
    }

    override fun fetchTask(appId: String, taskId: String): Single<TaskResponse> {
        return retrofit.create<RestAPIService>(RestAPIService::class.java).fetchTask(appId, taskId, sharedPref.getString("auth"))
    }

    override fun rescheduleTask(taskEditRequest: TaskEditRequest, appId: String, taskId: String): Single<TaskResponse> {
        return retrofit.create<RestAPIService>(RestAPIService::class.java).editTask(sharedPref.getString("auth"), appId, taskId, taskEditRequest)
    }

    /**
     * Any insert failure is logged to both Timber and ESLog and then swallowed.
     */
    override fun updateTasks(list: List<DbTask>) {
        try {
            taskDao.insert(list)
        } catch (e: Exception) {
            Timber.e(e)
            ESLog.e(TAG, "updateTasks() ${e.localizedMessage}")
        }
    }

    override fun updateTask(task: DbTask) {
        try {
            taskDao.updateTask(task)
        } catch (e: Exception) {
            Timber.e(e)
            ESLog.e(TAG, "updateTask() ${e.localizedMessage}")
        }
    }

    override fun clearTaskSubmitStatus(taskId: String) {
        try {
            taskDao.clearTaskSubmitStatus(taskId)
        } catch (e: Exception) {
            Timber.e(e)
            ESLog.e(TAG, "clearTaskSubmitStatus() ${e.localizedMessage}")
        }
    }

    override fun setError(taskId: String, error: String) {
        try {
            taskDao.setError(taskId, error)
        } catch (e: Exception) {
            Timber.e(e)
            ESLog.e(TAG, "setError() ${e.localizedMessage}")
        }
    }

    /**
     * isSuccess becomes true only if getTask emits inside subscribe before dispose runs. If the
     * Single delivers later, or fails, the empty error handler and the immediate dispose leave the
     * result false.
     */
    override fun markTaskCancelled(taskId: String): Boolean {
        var isSuccess = false
        try {
            taskDao.getTask(taskId).subscribe({
                // Setting isSubmitted, stamping both timestamps and the current user, and clearing
                // any earlier error are done the same way in all three mark methods.
                it.status = "CANCELLED"
                it.isSubmitted = true
                it.statusUpdatedTime = System.currentTimeMillis()
                it.updatedOn = System.currentTimeMillis()
                // The display name is built from the "fn" and "ln" preference values.
                it.updatedByUserName = AppUtil.getUserName(sharedPref.getString("fn"), sharedPref.getString("ln"))
                it.error = ""
                taskDao.updateTask(it)
                isSuccess = true
            }, {}).dispose()
        } catch (e: Exception) {
            Timber.e(e)
            ESLog.e(TAG, "markTaskCancelled() ${e.localizedMessage}")
        }
        return isSuccess
    }

    /**
     * Follows the same flow as markTaskCancelled but sets the status to COMPLETED.
     */
    override fun markTaskCompletedWithoutForm(taskId: String): Boolean {
        var isSuccess = false
        try {
            taskDao.getTask(taskId).subscribe({
                it.status = "COMPLETED"
                it.isSubmitted = true
                it.statusUpdatedTime = System.currentTimeMillis()
                it.updatedOn = System.currentTimeMillis()
                it.updatedByUserName = AppUtil.getUserName(sharedPref.getString("fn"), sharedPref.getString("ln"))
                it.error = ""
                taskDao.updateTask(it)
                isSuccess = true
            }, {}).dispose()
        } catch (e: Exception) {
            Timber.e(e)
            ESLog.e(TAG, "markTaskCompletedWithoutForm() ${e.localizedMessage}")
        }
        return isSuccess
    }

    /**
     * A null taskId makes the !! throw inside the try block, so the exception is logged and the
     * method returns false.
     */
    override fun markTaskRescheduled(taskEditRequest: TaskEditRequest): Boolean {
        var isSuccess = false
        try {
            taskDao.getTask(taskEditRequest.taskId!!).subscribe({
                it.startTime = taskEditRequest.startTime
                it.endTime = taskEditRequest.endTime
                // The stored taskDate takes the request's scheduleStartDate. The status field is
                // left unchanged.
                it.taskDate = taskEditRequest.scheduleStartDate
                it.isSubmitted = true
                it.statusUpdatedTime = System.currentTimeMillis()
                it.updatedOn = System.currentTimeMillis()
                it.updatedByUserName = AppUtil.getUserName(sharedPref.getString("fn"), sharedPref.getString("ln"))
                it.error = ""
                taskDao.updateTask(it)
                isSuccess = true
            }, {}).dispose()
        } catch (e: Exception) {
            Timber.e(e)
            ESLog.e(TAG, "markTaskRescheduled() ${e.localizedMessage}")
        }
        return isSuccess
    }

    override fun deleteTask(taskId: String) {
        try {
            taskDao.deleteByTaskId(taskId)
        } catch (e: Exception) {
            Timber.e(e)
            ESLog.e(TAG, "deleteTask() ${e.localizedMessage}")
        }
    }

    /**
     * The three local reads below return the DAO's Singles unchanged, so threading depends on the
     * caller.
     */
    override fun getDbTasks(appId: String): Single<MutableList<DbTask>> {
        return taskDao.getTasks(appId)
    }

    override fun getDbTask(taskId: String): Single<DbTask> {
        return taskDao.getTask(taskId)
    }

    override fun getSubmittedTaskCount(appId: String): Single<Int> {
        return taskDao.getSubmittedTaskCount(appId)
    }

    /**
     * A null lastDownloadTime is logged and forwarded as is.
     */
    override fun getTasks(filterTaskRequest: FilterTaskRequest, lastDownloadTime: String?, appId: String, pageIndex: Int): Single<FilterTaskResponse> {
        Timber.i("getTasks() $lastDownloadTime")
        return retrofit.create<RestAPIService>(RestAPIService::class.java).filterTasks(sharedPref.getString("auth"), lastDownloadTime, appId, filterTaskRequest, pageIndex)
    }

    /**
     * The DAO lookup is subscribed and disposed at once, so deletion happens only if the list is
     * emitted synchronously, and lookup errors are ignored.
     */
    override fun removedTasksByDefinition(taskDefinitionId: String, millis: Long, appId: String) {
        taskDao.getTasksByDefinition(taskDefinitionId, appId).subscribe({
            val tasksToBeDeleted = arrayListOf<DbTask>()
            for (dbTask in it) {
                // The cutoff is inclusive. With millis = 1000, a task whose start converts to 1000
                // is deleted, while one at 999 is kept.
                if (millis <= TimeUtils.getMillis(dbTask.startTime))
                    tasksToBeDeleted.add(dbTask)
            }
            try {
                // Only the batch delete is inside the try block, so a failure in
                // TimeUtils.getMillis is not caught here.
                taskDao.delete(tasksToBeDeleted)
            } catch (e: Exception) {
                Timber.e(e)
                ESLog.e(TAG, "removedTasksByDefinition() ${e.localizedMessage}")
            }
        }, {}).dispose()
    }

    /**
     * Unlike most writes in this class, this is not wrapped in a try block, so DAO exceptions
     * reach the caller.
     */
    override fun deleteAllTasks(appId: String) {
        taskDao.deleteAllTasks(appId)
    }

    /**
     * Maps the flag to the integer the DAO stores: 1 for true, 0 for false.
     */
    override fun updateFormSubmittedFlag(taskId: String, isSubmitted: Boolean) {
        if (isSubmitted) {
            taskDao.updateFormSubmitStatus(taskId, 1)
        } else {
            taskDao.updateFormSubmitStatus(taskId, 0)
        }
    }

}
