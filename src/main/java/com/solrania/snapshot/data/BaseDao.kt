/*
 * Generic Room writes inherited by the DAOs; update and delete find their rows by primary key.
 */
package com.solrania.snapshot.data

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Update
import io.reactivex.Single

interface BaseDao<T> {
    /**
     * Uses Room's default abort strategy, so a duplicate primary key fails the Single; on success
     * it emits the new row id.
     */
    @Insert
    fun insert(obj: T): Single<Long>

    @Update
    fun update(obj: T)

    @Delete
    fun delete(obj: T)

    @Insert
    fun insert(obj: List<T>)

    @Update
    fun update(obj: List<T>)

    @Delete
    fun delete(obj: List<T>)
}
