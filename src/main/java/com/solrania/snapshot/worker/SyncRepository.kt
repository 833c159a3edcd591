/*
 * Storage contract for DbSync sync-request rows: insert, find by SyncType and optional reference
 * id or by secondary id, list, and delete.
 */
package com.solrania.snapshot.worker

import com.solrania.snapshot.data.DbSync

interface SyncRepository {
    fun insertSyncRequest(dbSync: DbSync)

    fun getSyncRequest(type: SyncType, referenceId: String?): DbSync?

    fun getSyncId(type: SyncType, referenceId: String?): String

    fun removeSyncRequest(sync: DbSync)

    fun getSyncs(): List<DbSync>

    fun deleteTaskRequests()

    fun getSyncRequestSecId(secondaryId: String): List<DbSync>

    fun deleteSync(appId: String)
}
