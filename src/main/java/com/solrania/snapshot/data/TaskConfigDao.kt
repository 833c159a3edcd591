package com.solrania.snapshot.data

import androidx.room.Dao
import androidx.room.Query
import io.reactivex.Single

@Dao
interface TaskConfigDao : BaseDao<DbTaskConfig> {
    /**
     * No ORDER BY, so the list order is not fixed.
     */
    @Query("SELECT * FROM TaskConfig")
    fun getTaskConfigs(): List<DbTaskConfig>

    /**
     * The Single fails when no config has this id.
     */
    @Query("SELECT * FROM TaskConfig where id=:taskTypeId")
    fun getTaskConfig(taskTypeId: Long): Single<DbTaskConfig>

    /**
     * Filters on the snake_case column app_id.
     */
    @Query("DELETE FROM TaskConfig where app_id=:appId")
    fun deleteTaskConfigs(appId: String)
}
