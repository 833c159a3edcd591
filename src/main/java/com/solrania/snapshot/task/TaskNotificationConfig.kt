package com.solrania.snapshot.task

/**
 * Holds details to generate different notifications for task
 */
class TaskNotificationConfig {
    /**
     * Task type name
     */
    var taskTypeName = ""
    /**
     * Number of hours before task scheduled starts
     */
    var preReminderInHour = 0
    /**
     * Number of hours after task is scheduled start
     */
    var postRemindersInHour: List<Int> = ArrayList()
}
