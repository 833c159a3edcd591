/*
 * Room database declaration listing the nine entity tables and the DAO accessors. Room generates
 * the concrete subclass, and callers obtain each DAO through it.
 */
package com.solrania.snapshot.data

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Room checks the stored schema against version 1, so changing the columns of any listed entity
 * needs a higher version and a matching migration.
 */
@Database(
    entities = arrayOf(
        DbForm::class,
        DbAppConfig::class,
        DbFormSchema::class,
        DbFormSubmission::class,
        DbNotificationInformation::class,
        DbSync::class,
        DbSyncFormSubmissionMedia::class,
        DbTaskConfig::class,
        DbStore::class
    ), version = 1
)
abstract class AppDatabase :
    RoomDatabase() {
    abstract fun formsDao(): FormsDao
    abstract fun storeDao(): StoreDao

    abstract fun appConfigDao(): AppConfigDao
    abstract fun formSchemaDao(): FormSchemaDao

    abstract fun formSubmissionDao(): FormSubmissionDao
    abstract fun notificationInformationDao(): NotificationInformationDao
    abstract fun syncDao(): SyncDao
    abstract fun syncFormSubmissionMediaDao(): SyncFormSubmissionMediaDao
    abstract fun taskConfigDao(): TaskConfigDao
    abstract fun taskDao(): TaskDao


}
