/*
 * Implements SyncRepository by handing each call to the application database's SyncDao, logging
 * inserts and lookups. A lookup first builds the row id with getSyncId, so callers pass a type and
 * reference id rather than the id itself.
 */
package com.solrania.snapshot.worker

import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.data.AppDatabase
import com.solrania.snapshot.data.DbSync
import com.solrania.snapshot.data.SyncDao

import timber.log.Timber

class SyncRepositoryImpl : SyncRepository {
    /**
     * Taken from MyApplication when the repository is constructed, so the database must be ready
     * before any instance is made.
     */
    private var appDatabase: AppDatabase = MyApplication.get().database
    private var syncDao: SyncDao = appDatabase.syncDao()

    override
    fun insertSyncRequest(dbSync: DbSync) {
        Timber.d("insertSyncRequest ${dbSync.id}")
        syncDao.insertSync(dbSync)
    }

    override
    fun getSyncRequest(type: SyncType, referenceId: String?): DbSync? {
        // Finds a row only if its stored id was built the same way, e.g. "T5#TASK" for reference
        // T5 and type TASK.
        val syncId = getSyncId(type, referenceId)
        Timber.d("getSyncRequest $syncId")
        return syncDao.getSyncRequest(syncId)
    }

    override
    /**
     * The reference id (if any) plus "#" and the type, e.g. "T5#TASK_STATUS_CHANGE" or "#FORM", so
     * two kinds of job for one task or app keep a row each.
     */
    fun getSyncId(type: SyncType, referenceId: String?): String {
        return (referenceId ?: "") + "#" + type.name
    }

    override
    fun removeSyncRequest(sync: DbSync) {
        syncDao.delete(sync)
    }

    override
    fun getSyncs(): List<DbSync> {
        return syncDao.getSyncs()
    }

    override
    fun deleteTaskRequests() {
        syncDao.deleteTaskRequests()
    }

    override
    fun getSyncRequestSecId(secondaryId: String): List<DbSync> {
        return syncDao.getSyncRequestSecId(secondaryId)
    }

    override
    fun deleteSync(appId: String) {
        syncDao.deleteSync(appId)
    }
}
