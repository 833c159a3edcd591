/*
 * Room entity for the FormSchema table: one stored schema string per formSchemaId, linked to a
 * form and an app by their ids.
 */
package com.solrania.snapshot.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = DbFormSchema.TABLE_NAME)
class DbFormSchema() {
    companion object {
        const val TABLE_NAME = "FormSchema"
        const val FORM_SCHEMA_ID = "formSchemaId"
        const val FORM_ID = "formId"
        const val FORM_NAME = "formName"
        const val APP_ID = "appId"
        const val FORM_SCHEMA = "formSchema"
        const val CREATED_ON = "createdOn"

    }

    @PrimaryKey
    open var formSchemaId = ""

    @ColumnInfo(name = FORM_ID)
    open var formId = ""

    @ColumnInfo(name = FORM_NAME)
    open var formName = ""

    @ColumnInfo(name = APP_ID)
    open var appId = ""

    @ColumnInfo(name = FORM_SCHEMA)
    open var formSchema = ""

    @ColumnInfo(name = CREATED_ON)
    open var createdOn = ""
}
