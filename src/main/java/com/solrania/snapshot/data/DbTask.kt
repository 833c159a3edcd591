/*
 * Defines the Room table Task, with one row per task keyed by taskId, and keeps every column name
 * in the companion constants. The annotations read those constants, but TaskDao spells the same
 * names as literals in its SQL, so renaming a constant without editing those queries breaks them.
 * Timestamps such as completionDate and createdOn are stored as Long values, while startTime,
 * endTime and taskDate are plain text.
 */
package com.solrania.snapshot.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room builds the table from the mutable properties below, so each one needs a default value or
 * null.
 */
@Entity(tableName = DbTask.TABLE_NAME)
class DbTask {
    /**
     * taskId is the primary key and the key used by TaskDao's per-task queries; its default is
     * only a placeholder until one is assigned.
     */
    @PrimaryKey
    @ColumnInfo(name = TASK_ID)
    var taskId: String = ""

    @ColumnInfo(name = APP_ID)
    var appId: String? = null

    @ColumnInfo(name = ENTITY_ID)
    var entityId: String? = null

    @ColumnInfo(name = ENTITY_NAME)
    var entityName: String? = null

    @ColumnInfo(name = TASK_DEFINITION_ID)
    var taskDefinitionId: Long? = null

    @ColumnInfo(name = RESOURCE_NAME)
    var resourceName: String? = null

    @ColumnInfo(name = TASK_TYPE_ID)
    var taskTypeId: Long? = null

    @ColumnInfo(name = TASK_TYPE_NAME)
    var taskTypeName: String? = null

    @ColumnInfo(name = PLAN_ID)
    var planId: Long? = null

    @ColumnInfo(name = CRON_STRING)
    var cronString: String? = null

    @ColumnInfo(name = RESOURCE_ID)
    var resourceId: String? = null

    @ColumnInfo(name = STATUS)
    var status: String? = null

    /**
     * cleanOldTasks in TaskDao orders submitted tasks by this column, so the earliest completion
     * dates are removed first.
     */
    @ColumnInfo(name = COMPLETION_DATE)
    var completionDate: Long? = null

    @ColumnInfo(name = CREATED_BY)
    var createdBy: String? = null

    /**
     * getTasks and getTasksByDefinition sort on this column in descending order, so the newest
     * tasks are listed first.
     */
    @ColumnInfo(name = CREATED_ON)
    var createdOn: Long? = null

    @ColumnInfo(name = UPDATED_BY)
    var updatedBy: String? = null

    @ColumnInfo(name = STATUS_UPDATED_TIME)
    var statusUpdatedTime: Long? = null

    @ColumnInfo(name = UPDATED_BY_USER_NAME)
    var updatedByUserName: String? = null

    @ColumnInfo(name = UPDATED_ON)
    var updatedOn: Long? = null

    @ColumnInfo(name = START_TIME)
    var startTime: String? = null

    @ColumnInfo(name = END_TIME)
    var endTime: String? = null

    @ColumnInfo(name = TASK_DATE)
    var taskDate: String? = null

    @ColumnInfo(name = TASK_COMPLETION_MODE)
    var taskCompletionMode: String? = null

    /**
     * Stored as integer 0 or 1. getSubmittedTaskCount and cleanOldTasks match 1, and
     * clearTaskSubmitStatus resets it to 0.
     */
    @ColumnInfo(name = IS_SUBMITTED)
    var isSubmitted = false

    /**
     * Non-null, and TaskDao.setError writes it together with status -14.
     */
    @ColumnInfo(name = ERROR)
    var error: String = ""

    /**
     * Written through TaskDao.updateFormSubmitStatus, which passes the value as an integer.
     */
    @ColumnInfo(name = IS_FORM_SUBMITTED)
    var isFormSubmitted = false

    /**
     * These strings are the real SQL column names, and TaskDao queries repeat them by hand.
     */
    companion object {
        const val TABLE_NAME = "Task"
        const val TASK_ID = "task_id"
        const val APP_ID = "app_id"
        const val ENTITY_ID = "entity_id"
        const val ENTITY_NAME = "entity_name"
        const val TASK_DEFINITION_ID = "task_definition_id"
        const val RESOURCE_NAME = "resource_name"
        const val TASK_TYPE_ID = "task_type_id"
        const val TASK_TYPE_NAME = "task_type_name"
        const val PLAN_ID = "plan_id"
        const val CRON_STRING = "cron_string"
        const val RESOURCE_ID = "resource_id"
        const val STATUS = "status"
        const val COMPLETION_DATE = "completion_date"
        const val CREATED_BY = "created_by"
        const val CREATED_ON = "created_on"
        const val UPDATED_BY = "updated_by"
        const val STATUS_UPDATED_TIME = "status_updated_time"
        const val UPDATED_BY_USER_NAME = "updated_by_user_name"
        const val UPDATED_ON = "updated_on"
        const val START_TIME = "start_time"
        const val END_TIME = "end_time"
        const val TASK_DATE = "task_date"
        const val TASK_COMPLETION_MODE = "task_completion_mode"
        const val IS_SUBMITTED = "is_submitted"
        const val ERROR = "error"
        const val IS_FORM_SUBMITTED = "is_form_submitted"
    }
}
