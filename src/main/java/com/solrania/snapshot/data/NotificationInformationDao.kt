package com.solrania.snapshot.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Single

@Dao
interface NotificationInformationDao : BaseDao<DbNotificationInformation> {
    /**
     * The Single fails when no row has both this key and this type.
     */
    @Query("SELECT * FROM NotificationInformation WHERE type=:type AND key=:key")
    fun getNotificationInfo(
        key: String,
        type: String,
    ): Single<DbNotificationInformation>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertObject(obj: DbNotificationInformation)

    @Query("SELECT * FROM NotificationInformation WHERE type=:type")
    fun getNotificationsInfo(type: String): Single<List<DbNotificationInformation>>

    @Query("DELETE FROM NotificationInformation WHERE key=:key")
    fun deleteById(key: String)
}
