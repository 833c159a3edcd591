/*
 * Room entity for NotificationInformation: a nullable type and blob string stored under a unique
 * key. The key column is named key after the property name.
 */
package com.solrania.snapshot.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = DbNotificationInformation.TABLE_NAME)
class DbNotificationInformation() {


    companion object {
        const val TABLE_NAME = "NotificationInformation"
        const val KEY = "key"
        const val TYPE = "type"
        const val BLOB = "blob"
    }

    @PrimaryKey
    open var key: String = ""

    @ColumnInfo(name = TYPE)
    var type: String? = null

    @ColumnInfo(name = BLOB)
    var blob: String? = null

}
