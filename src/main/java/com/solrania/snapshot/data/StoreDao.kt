/*
 * Room queries that count the Store rows and load all of them for StoreRepository.
 */
package com.solrania.snapshot.data

import androidx.room.Dao
import androidx.room.Query
import io.reactivex.Single

@Dao
interface StoreDao : BaseDao<DbStore> {
    @Query("select count(*) from Store")
    fun count(): Single<Int>

    @Query("select * from Store")
    fun getStores(): Single<List<DbStore>>
}
