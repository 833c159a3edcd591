/*
 * A Room table of app configurations keyed by app id. Every column name comes from a constant in
 * the companion object, so queries can use the same names.
 */
package com.solrania.snapshot.data

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per app the user may open. The description is stored in the column desc.
 */
@Entity(tableName = DbAppConfig.TABLE_NAME)
class DbAppConfig {
    companion object {
        const val TABLE_NAME = "AppConfig"
        const val APP_ID = "app_id"
        const val NAME = "name"
        const val TENANT_ID = "tenantId"
        const val IMAGE_URL = "imageUrl"
        const val DESCRIPTION = "desc"
        const val ACCESS_REVOKED = "access_revoked"
    }

    /**
     * Non-null primary key, so each appId names at most one row.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = APP_ID)
    var appId: String = ""

    @ColumnInfo(name = NAME)
    var name: String? = null

    @ColumnInfo(name = TENANT_ID)
    var tenantId: String? = null

    @ColumnInfo(name = IMAGE_URL)
    var imageUrl: String? = null

    @ColumnInfo(name = DESCRIPTION)
    var description: String? = null
}
