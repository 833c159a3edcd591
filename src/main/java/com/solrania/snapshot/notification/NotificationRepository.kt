/*
 * Contract for storing, removing and reading reminder notification records for each task, with
 * reads returned as an RxJava Single.
 */
package com.solrania.snapshot.notification

import com.solrania.snapshot.data.DbNotificationInformation
import io.reactivex.Single

interface NotificationRepository {
    fun updateTaskReminderNotification(
        taskId: String,
        map: Map<String, String>
    )

    fun deleteTaskReminderNotification(taskId: String)
    fun getNotificationsData(type: String): Single<List<DbNotificationInformation>>

}
