/*
 * Implements the repository on the notification information DAO of the application database.
 * Writes and deletes run synchronously on the caller's thread, and reads filtered by type pass
 * straight through as a Single.
 */
package com.solrania.snapshot.notification

import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.common.MapUtil
import com.solrania.snapshot.data.DbNotificationInformation
import io.reactivex.Single

class NotificationRepositoryImpl : NotificationRepository {

    private val appDatabase = MyApplication.get().database
    private val notificationInformationDao = appDatabase.notificationInformationDao()
    override fun updateTaskReminderNotification(
        taskId: String,
        map: Map<String, String>
    ) {
        // Each update builds a fresh record keyed by the task id and tagged with the
        // taskNotification type. MapUtil serializes the map into the record's blob.
        val taskReminder = DbNotificationInformation()
        taskReminder.key = taskId
        taskReminder.type = "taskNotification"
        taskReminder.blob = MapUtil.toString(map)
        notificationInformationDao.insertObject(taskReminder)
    }

    override fun deleteTaskReminderNotification(taskId: String) {
        notificationInformationDao.deleteById(taskId)
    }

    override fun getNotificationsData(type: String): Single<List<DbNotificationInformation>> {
        return notificationInformationDao.getNotificationsInfo(type)
    }
}
