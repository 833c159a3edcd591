/*
 * Room entity for the Sync table holding a request's method, url, header and paylod strings with
 * work ids, status, priority, timestamp and retry count. Column names are literals, not constants,
 * so queries must repeat them exactly.
 */
package com.solrania.snapshot.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "Sync")
class DbSync() {

    @PrimaryKey
    open var id: String = ""

    @ColumnInfo(name = "secondaryId")
    open var secondaryId: String = ""

    @ColumnInfo(name = "appId")
    open var appId: String = ""

    @ColumnInfo(name = "method")
    open var method: String = ""

    /**
     * The column name is spelled paylod, and SQL must match that spelling.
     */
    @ColumnInfo(name = "paylod")
    open var paylod: String = ""

    @ColumnInfo(name = "url")
    open var url: String = ""

    @ColumnInfo(name = "header")
    open var header: String = ""

    @ColumnInfo(name = "work_tag")
    open var work_tag: String = ""


    @ColumnInfo(name = "work_request_id")
    open var work_request_id: String = ""

    @ColumnInfo(name = "status")
    open var status: Int = 0

    @ColumnInfo(name = "priority")
    open var priority: Int = 0

    @ColumnInfo(name = "timestamp")
    open var timestamp: Long = 0

    @ColumnInfo(name = "retryCount")
    open var retryCount: Int = 0

    @ColumnInfo(name = "blob")
    open var blob: String? = null
}
