package com.solrania.snapshot.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SyncDao {
    /**
     * A row with the same id is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSync(sync: DbSync)

    /**
     * No ORDER BY, so rows come back in whatever order SQLite returns them.
     */
    @Query("SELECT * FROM DbSync")
    fun getSyncs(): List<DbSync>

    @Query("SELECT * FROM DbSync where secondaryId=:secondaryId")
    fun getSyncRequestSecId(secondaryId: String): List<DbSync>

    /**
     * Null when no row has this id.
     */
    @Query("SELECT * FROM DbSync where id=:syncId")
    fun getSyncRequest(syncId: String): DbSync?

    @Delete
    fun delete(dbSync: DbSync)

    @Query("DELETE FROM DbSync where appId =:appId")
    fun deleteSync(appId: String)

    /**
     * The literals have to match the method values stored for task jobs.
     */
    @Query("DELETE FROM DbSync where method = \"TASK_RESCHEDULE\" or method = \"TASK_STATUS_CHANGE\" or method = \"TASK_DOWNLOAD\"")
    fun deleteTaskRequests()
}
