/*
 * Moves entity-list responses into the Store table and reads them back as Store objects, dropping
 * rows without a name. It also keeps a total inventory count in shared preferences, under a key
 * built from SyncType.ENTITY_DOWNLOAD.
 */
package com.solrania.snapshot.data

import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.common.model.EntityListResponse
import com.solrania.snapshot.task.model.Store
import com.solrania.snapshot.worker.SyncType
import io.reactivex.Single

class StoreRepository {
    private var appDatabase = MyApplication.get().database
    private val sharedPref = MyApplication.get().sharedPref

    private var storeDao = appDatabase.storeDao()

    /**
     * A null response writes nothing. Otherwise every valid entry is inserted in a single insert
     * call.
     */
    fun insertStores(response: EntityListResponse?) {
        if (response != null) {
            val entityList = ArrayList<DbStore>()
            for (entity in response.results) {
                // Entries whose name or kid is null or blank are skipped. For example, an entry
                // with a kid but a name of "  " is dropped.
                entity.name?.takeIf { it.isNotBlank() }?.let { name ->
                    entity.kid?.takeIf { it.isNotBlank() }?.let { kid ->
                        val dbStore = DbStore().apply {
                            this.kid = kid
                            this.name = entity.name
                            this.location = entity.location
                        }
                        entityList.add(dbStore)
                    }
                }
            }
            storeDao.insert(entityList)
        }
    }


    fun count(): Single<Int> {
        return storeDao.count()
    }

    fun getStores(): Single<List<Store>> {
        // Rows with a null name are dropped instead of mapped.
        return storeDao.getStores().map { stores ->
            stores.mapNotNull { dbstore ->
                dbstore.name?.let {
                    Store(dbstore.kid, it)
                }
            }
        }
    }


    fun getTotalInventoryCount(): Int {
        // getTotalInventoryCount and putTotalInventoryCount build this same key, so any change
        // must be made in both.
        val key = "_inventory_count#${SyncType.ENTITY_DOWNLOAD.name}"
        return sharedPref.getInt(key)
    }

    fun putTotalInventoryCount(count: Int) {
        val key = "_inventory_count#${SyncType.ENTITY_DOWNLOAD.name}"
        sharedPref.putInt(key, count)
    }

}
