package com.solrania.snapshot.data

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * The entity list and version must match the committed AppDatabase_Impl, which is compiled as it
 * stands (no Room annotation processor runs): its CREATE statements, validation maps, version 3
 * and identity hash are the schema. A schema change means editing that class, bumping the version
 * and adding a migration.
 */
@Database(
    entities = [
        DbSync::class,
        DbStore::class,
        DbTask::class,
        DbForm::class,
        DbFormSubmission::class,
        DbSyncFormSubmissionMedia::class,
        DbFormSchema::class,
        DbNotificationInformation::class,
        DbTaskConfig::class,
        DbAppConfig::class
    ], version = 3
)
/**
 * AppDatabase_Impl implements this class and each DAO getter below with the DAO's *_Impl class.
 */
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
