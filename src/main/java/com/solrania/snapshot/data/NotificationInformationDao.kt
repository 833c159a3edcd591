/*
 * Room access to Notificationinformation rows, looked up by id and by a LIKE pattern on type.
 */
package com.solrania.snapshot.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import io.reactivex.Single

@Dao
interface NotificationInformationDao : BaseDao<DbNotificationInformation> {
    /**
     * type is a LIKE pattern, so any wildcards the caller passes widen the match.
     */
    @Query("select * from Notificationinformation where id = :id and type like :type")
    fun getNotificationInfo(
        id: String,
        type: String,
    ): Single<DbNotificationInformation>

    @Insert
    fun insertObject(obj: DbNotificationInformation)

    /**
     * Returns at most the 20 newest rows by createdOn.
     */
    @Query("select * from Notificationinformation where type like :type order by createdOn desc limit 20")
    fun getNotificationsInfo(type: String): Single<List<DbNotificationInformation>>

    @Query("delete from Notificationinformation where id = :id")
    fun deleteById(id: String)
}
