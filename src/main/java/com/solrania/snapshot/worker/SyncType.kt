/*
 * Kinds of sync job; their names feed sync row ids and pause-flag keys.
 */
package com.solrania.snapshot.worker

enum class SyncType {
    FORM,
    FORM_MEDIA,
    TASK_RESCHEDULE,
    TASK_STATUS_CHANGE,
    TASK,
    TASK_DOWNLOAD,
    INVALID,
    CLEAN_UP,
    TASK_ACTION,
    ENTITY_DOWNLOAD,
    TASKS_CONFIG
}
