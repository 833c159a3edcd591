package com.solrania.snapshot.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A task type's configuration, kept whole as JSON in config; id is the task type id.
 */
@Entity(tableName = DbTaskConfig.TABLE_NAME)
class DbTaskConfig {
    companion object {
        const val TABLE_NAME = "TaskConfig"
        const val ID = "id"
        const val APP_ID = "app_id"
        const val CONFIG = "config"
    }

    @PrimaryKey
    @ColumnInfo(name = ID)
    var id: Long? = null

    @ColumnInfo(name = APP_ID)
    var appId: String? = null

    @ColumnInfo(name = CONFIG)
    var config: String? = null
}
