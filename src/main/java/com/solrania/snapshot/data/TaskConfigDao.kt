/*
 * Room queries that list TaskConfig rows by id, fetch one by task type id and delete the rows of
 * one app.
 */
package com.solrania.snapshot.data

import androidx.room.Dao
import androidx.room.Query
import io.reactivex.Single

@Dao
interface TaskConfigDao : BaseDao<DbTaskConfig> {
    @Query("select * from TaskConfig order by id asc")
    fun getTaskConfigs(): List<DbTaskConfig>

    @Query("select * from TaskConfig where id=:taskTypeId")
    fun getTaskConfig(taskTypeId: Long): Single<DbTaskConfig>

    @Query("DELETE FROM TaskConfig where app_id=:appId")
    fun deleteTaskConfigs(appId: String)
}
