/*
 * Room entity for the Store table keyed by kid, with nullable name and location fields that load
 * as null when their columns are NULL.
 */
package com.solrania.snapshot.data

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = DbStore.TABLE_NAME)
class DbStore {
    companion object {
        const val TABLE_NAME = "Store"
        const val KID = "kid"
        const val NAME = "name"
        const val LOCATION = "location"
    }

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = KID)
    open var kid: String = ""

    @ColumnInfo(name = NAME)
    var name: String? = null

    @ColumnInfo(name = LOCATION)
    var location: String? = null
}
