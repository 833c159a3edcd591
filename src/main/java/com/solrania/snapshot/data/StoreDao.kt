package com.solrania.snapshot.data

import androidx.room.Dao
import androidx.room.Query
import io.reactivex.Single

@Dao
interface StoreDao : BaseDao<DbStore> {
    /**
     * COUNT always returns one row, so an empty table emits 0.
     */
    @Query("SELECT COUNT(kid) FROM Store")
    fun count(): Single<Int>

    @Query("SELECT * FROM Store")
    fun getStores(): Single<List<DbStore>>
}
