package com.solrania.snapshot.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Single

@Dao
interface TaskDao : BaseDao<DbTask> {
    /**
     * No ORDER BY, so the order is not fixed; an empty list when nothing matches.
     */
    @Query("SELECT * FROM Task WHERE app_id=:appId")
    fun getTasks(appId: String): Single<MutableList<DbTask>>

    /**
     * taskDefinitionId is bound as text. SQLite converts numeric text when comparing it with the
     * integer column.
     */
    @Query("SELECT * FROM Task WHERE task_definition_id=:taskDefinitionId and app_id=:appId")
    fun getTasksByDefinition(taskDefinitionId: String, appId: String): Single<MutableList<DbTask>>

    /**
     * The Single fails when no task has this id.
     */
    @Query("SELECT * FROM Task WHERE task_id=:taskId")
    fun getTask(taskId: String): Single<DbTask>

    @Query("SELECT COUNT(task_id) FROM Task WHERE is_submitted=1 AND app_id=:appId")
    fun getSubmittedTaskCount(appId: String): Single<Int>


    @Query("DELETE FROM Task WHERE task_id=:taskId")
    fun deleteByTaskId(taskId: String)

    @Query("DELETE FROM Task WHERE app_id=:appId")
    fun deleteAllTasks(appId: String)

    /**
     * Works across all apps: keeps the maxAllowed most recently updated tasks and deletes the rest.
     */
    @Query("DELETE FROM Task WHERE task_id NOT IN (SELECT task_id FROM Task ORDER BY updated_on DESC LIMIT :maxAllowed)")
    fun cleanOldTasks(maxAllowed: Int)

    @Query("UPDATE Task SET is_form_submitted =:isFormSubmitted WHERE task_id=:taskId")
    fun updateFormSubmitStatus(taskId: String, isFormSubmitted: Int): Int

    @Query("UPDATE Task SET is_submitted = 0 WHERE task_id=:taskId")
    fun clearTaskSubmitStatus(taskId: String): Int

    /**
     * Stores the error text and marks the task as not submitted; the status is left as it is.
     */
    @Query("UPDATE Task SET is_submitted = 0, error=:error WHERE task_id=:taskId")
    fun setError(taskId: String, error: String)

    /**
     * INSERT OR REPLACE: a task not yet stored is inserted, a stored one is replaced whole.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun updateTask(obj: DbTask)
}
