package com.solrania.snapshot.data

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update
import io.reactivex.Single

interface BaseDao<T> {
    /**
     * The _Impl classes insert with INSERT OR REPLACE, so a row with the same primary key is
     * replaced. The single insert runs when the Single is subscribed and emits the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obj: T): Single<Long>

    @Update
    fun update(obj: T)

    @Delete
    fun delete(obj: T)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obj: List<T>)

    @Update
    fun update(obj: List<T>)

    @Delete
    fun delete(obj: List<T>)
}
