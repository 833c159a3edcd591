/*
 * Room DAO that reads app configuration rows, returning only those whose revoked flag is 0. It
 * inherits the generic insert, update and delete calls from BaseDao.
 */
package com.solrania.snapshot.data

import androidx.room.Dao
import androidx.room.Query
import io.reactivex.Single

@Dao
interface AppConfigDao : BaseDao<DbAppConfig> {
    /**
     * If no non-revoked row has this appId, Room's Single fails with an error instead of emitting
     * a value.
     */
    @Query("SELECT * FROM " + DbAppConfig.TABLE_NAME + " WHERE " + DbAppConfig.APP_ID + " =:appId" + " AND " + DbAppConfig.ACCESS_REVOKED + " = 0")
    fun getAppInfo(appId: String): Single<DbAppConfig>

    @get:Query("SELECT * FROM " + DbAppConfig.TABLE_NAME + " WHERE " + DbAppConfig.ACCESS_REVOKED + " = 0")
    val allApps: Single<List<DbAppConfig>>
}
