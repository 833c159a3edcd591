package com.solrania.snapshot.data

import androidx.room.Dao
import androidx.room.Query
import io.reactivex.Single

@Dao
interface AppConfigDao : BaseDao<DbAppConfig> {
    /**
     * The Single fails with EmptyResultSetException when no app has this appId
     */
    @Query("SELECT * FROM " + DbAppConfig.TABLE_NAME + " WHERE " + DbAppConfig.APP_ID + "=:appId")
    fun getAppInfo(appId: String): Single<DbAppConfig>

    @Query("SELECT * FROM " + DbAppConfig.TABLE_NAME + " ORDER BY " + DbAppConfig.NAME + " ASC")
    fun getAllApps(): Single<List<DbAppConfig>>
}
