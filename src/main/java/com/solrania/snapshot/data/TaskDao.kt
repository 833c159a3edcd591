/*
 * Room queries over the Task table defined by DbTask. They read tasks by app, by definition or by
 * id, update submit and error status, and delete old submitted tasks.
 */
package com.solrania.snapshot.data

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Update
import io.reactivex.Single

@Dao
interface TaskDao : BaseDao<DbTask> {
    @Query("select * from Task where app_id =:appId order by created_on desc")
    fun getTasks(appId: String): Single<MutableList<DbTask>>

    @Query("select * from Task where task_definition_id = :taskDefinitionId and app_id =:appId order by created_on desc")
    fun getTasksByDefinition(taskDefinitionId: String, appId: String): Single<MutableList<DbTask>>

    /**
     * Room's Single fails when no task has this id.
     */
    @Query("select * from Task where task_id = :taskId")
    fun getTask(taskId: String): Single<DbTask>

    @Query("select count(*) from Task where is_submitted = 1 and app_id =:appId")
    fun getSubmittedTaskCount(appId: String): Single<Int>


    @Query("delete from Task where task_id = :taskId")
    fun deleteByTaskId(taskId: String)

    @Query("delete from Task where app_id = :appId")
    fun deleteAllTasks(appId: String)

    /**
     * Deletes up to limit submitted tasks across all apps, earliest completion_date first, and
     * SQLite sorts nulls first. For example, a limit of 50 removes the 50 oldest.
     */
    @Query("delete from Task where task_id in (select task_id from Task where is_submitted = 1 order by completion_date asc limit :limit)")
    fun cleanOldTasks(limit: Int)

    /**
     * isSubmitted is passed as 0 or 1 because Room stores Boolean columns as integers.
     */
    @Query("update Task set is_form_submitted = :isSubmitted where task_id = :taskId")
    fun updateFormSubmitStatus(taskId: String, isSubmitted: Int): Int

    @Query("update Task set is_submitted = 0 where task_id = :taskId")
    fun clearTaskSubmitStatus(taskId: String): Int

    /**
     * Sets status to -14 and stores the error text on that task only.
     */
    @Query("update Task set status = -14,error=:error where task_id = :taskId")
    fun setError(taskId: String, error: String)

    @Update
    fun updateTask(obj: DbTask)
}
