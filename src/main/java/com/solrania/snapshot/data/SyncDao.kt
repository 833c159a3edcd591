/*
 * Room access to the Sync request table. Rows are read in ascending requestId order and deleted
 * one at a time, by secondaryId or by request type.
 */
package com.solrania.snapshot.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface SyncDao {
    @Insert
    fun insertSync(sync: DbSync)

    @Query("select * from Sync order by requestId asc")
    fun getSyncs(): List<DbSync>

    /**
     * Leaves out any row whose requestId equals its own lastAttemptedId.
     */
    @Query("select * from Sync where secondaryId = :secondaryId and requestId != lastAttemptedId order by requestId asc")
    fun getSyncRequestSecId(secondaryId: String): List<DbSync>

    @Query("select * from Sync where requestId = :syncId")
    fun getSyncRequest(syncId: String): DbSync

    @Delete
    fun delete(dbSync: DbSync)

    @Query("delete from Sync where secondaryId = :appId")
    fun deleteSync(appId: String)

    /**
     * Removes the TASK_UPDATE_REQUEST rows of every app.
     */
    @Query("delete from Sync where requestType = 'TASK_UPDATE_REQUEST'")
    fun deleteTaskRequests()
}
