/*
 * Holds the type and subtype strings that push payloads are matched against, fixed ids for the
 * task error, unauthorised user and entity download notifications, and the interface through which
 * notifications are posted and cancelled.
 */
package com.solrania.snapshot.notification

import android.os.Bundle

import com.solrania.snapshot.common.Screen

const val TASK_DELETED: String = "TASK_DELETED"

const val TASK_REMINDER_AFTER = "TASK_REMINDER_AFTER"

const val TASK_REMINDER_BEFORE = "TASK_REMINDER_BEFORE"

const val TASK_RECURRENCE_CHANGED = "TASK_RECURRENCE_CHANGED"

const val TASK_REASSIGNED = "TASK_REASSIGNED"

const val TASK_RESCHEDULED = "TASK_RESCHEDULED"

const val TASK = "TASK"

const val NOTIFICATION_ID_TASK_ERROR = 400

const val NOTIFICATION_ID_UNAUTHORISED_USER = 401

const val NOTIFICATION_ID_ENTITIES_DOWNLOAD = 402

/**
 * Used to display Notifications to the user. One overload takes an explicit notificationId; the
 * other takes none.
 */
interface AppNotification {
    fun buildNotification(
        message: String,
        title: String,
        subtitle: String,
        bundle: Bundle,
        screen: Screen,
        action: String?,
        appId: String
    )

    /**
     * Passing a known id, such as one of the fixed ones above, lets cancel be called later with
     * that same id.
     */
    fun buildNotification(
        message: String,
        title: String,
        subtitle: String,
        bundle: Bundle,
        screen: Screen,
        action: String?,
        notificationId: Int,
        appId: String
    )

    fun cancel(notificationId: Int)
}
