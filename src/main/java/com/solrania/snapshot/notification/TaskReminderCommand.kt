/*
 * Shows a reminder notification for a pending task only once per scheduled reminder time. execute
 * loads the task from the local database and calls downloadTask when that lookup errors.
 * createNotification then reads the task's stored notification record. With no record it shows the
 * notification and saves a new map. With a record it shows again only when the incoming before- or
 * after-reminder time is later than the stored one, then writes the new time back through
 * NotificationRepositoryImpl.
 */
package com.solrania.snapshot.notification

import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.common.MapUtil
import com.solrania.snapshot.data.AppDatabase
import com.solrania.snapshot.data.DbNotificationInformation
import com.solrania.snapshot.data.NotificationInformationDao
import com.solrania.snapshot.notification.model.Notification
import com.solrania.snapshot.task.model.TaskStatus
import com.solrania.snapshot.task.model.TaskView

import java.util.concurrent.locks.ReentrantLock

import timber.log.Timber

class TaskReminderCommand(
        private val taskReminderModel: Notification.TaskReminderModel) : NotificationCommand(taskReminderModel.context, taskReminderModel.appId, taskReminderModel.appName) {


    private var appDatabase: AppDatabase = MyApplication.get().database
    private var notificationInformationDao: NotificationInformationDao = appDatabase.notificationInformationDao()
    private var notificationRepository: NotificationRepositoryImpl = NotificationRepositoryImpl()
    /**
     * Guards the handling in createNotification; a callback that finds it held returns without
     * showing anything instead of waiting.
     */
    private var lock: ReentrantLock = ReentrantLock()

    override fun execute() {
        try {
            val taskId = taskReminderModel.taskId
            // A null taskId makes execute do nothing.
            taskId?.let {
                taskInteractor.getDbTask(it, taskReminderModel.context)
                        .subscribe({
                            it?.apply {
                                createNotification(it)
                            }
                        }, {
                            // Task is not stored locally yet, fetch it instead
                            downloadTask(taskId)
                        })
            }
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    override fun createNotification(taskView: TaskView) {
        // Only PENDING tasks get reminders; any other status returns before the database lookup.
        if(taskView.status!= TaskStatus.PENDING) return
        notificationInformationDao.getNotificationInfo(taskView.taskId, TASK_TYPE_NOTIFICATION)
                .subscribe({ blob ->
                    if(!lock.isLocked) {
                        lock.lock()
                        try {
                            handleNotificationWhenAppAlreadyGenerated(blob, taskView)
                        } catch (e: Exception) {}
                        lock.unlock()
                    }
                },{
                    if(!lock.isLocked) {
                        lock.lock()
                        try {
                            handleNotification(taskView)
                        } catch (e: Exception) {
                        }
                        lock.unlock()
                    }
                })

    }

    private fun handleNotification(taskView: TaskView) {
        // Subtypes other than these two strings show nothing and store nothing.
        if(taskReminderModel.subtype == "TASK_REMINDER_AFTER") {
            super.createNotification(taskView)
            updatePostReminderNotificationDbInfo(mutableMapOf(), taskView)
        }
        if(taskReminderModel.subtype == "TASK_REMINDER_BEFORE") {
            super.createNotification(taskView)
            updatePreReminderDbInfo(mutableMapOf(), taskView)
        }
    }

    private fun handleNotificationWhenAppAlreadyGenerated(notificationInformation: DbNotificationInformation, taskView: TaskView) {
        if(taskReminderModel.subtype == "TASK_REMINDER_AFTER") {
            // Passing this same map to the update keeps the other reminder kind's entry alongside
            // the new one.
            val blobMap =  MapUtil.toMap(notificationInformation.blob)
            if(blobMap[POST_REMINDER] != null) {
                val oldScheduleTime = blobMap[POST_REMINDER]?.toLong() ?: taskReminderModel.reminderScheduledTime -1
                // Shows only for a later schedule: with 1000 stored, an incoming 2000 shows and
                // stores 2000, while an incoming 1000 or lower is skipped.
                if(oldScheduleTime < taskReminderModel.reminderScheduledTime) {
                    super.createNotification(taskView)
                    updatePostReminderNotificationDbInfo(blobMap, taskView)
                }
            }else {
                super.createNotification(taskView)
                updatePostReminderNotificationDbInfo(blobMap, taskView)
            }
        }
        if(taskReminderModel.subtype == "TASK_REMINDER_BEFORE"){
            val blobMap = MapUtil.toMap(notificationInformation.blob)
            if(blobMap[PRE_REMINDER]!= null) {
                val oldScheduleTime = blobMap[PRE_REMINDER]?.toLong() ?: taskReminderModel.reminderScheduledTime -1
                // Same rule as the after-reminder: a time equal to or earlier than the stored one
                // returns without showing.
                if(oldScheduleTime >= taskReminderModel.reminderScheduledTime) {
                    return
                }
            }
            super.createNotification(taskView)
            updatePreReminderDbInfo(blobMap, taskView)
        }
    }

    /**
     * Overwrites the post-reminder entry with the current scheduled time as a decimal string and
     * persists the whole map under the task id.
     */
    private fun updatePostReminderNotificationDbInfo(blobMap: MutableMap<String, String>, taskView: TaskView) {
        blobMap.put(POST_REMINDER, "${taskReminderModel.reminderScheduledTime}")
        notificationRepository.updateTaskReminderNotification(taskView.taskId, blobMap)
    }

    private fun updatePreReminderDbInfo(blob: MutableMap<String, String>, taskView: TaskView) {
        blob.put(PRE_REMINDER, "${taskReminderModel.reminderScheduledTime}")
        notificationRepository.updateTaskReminderNotification(taskView.taskId, blob)
    }

    /**
     * The first two are keys inside the stored map; TASK_TYPE_NOTIFICATION is the record type used
     * for the lookup.
     */
    companion object {
        const val POST_REMINDER = "postReminder"
        const val PRE_REMINDER = "preReminder"
        const val TASK_TYPE_NOTIFICATION = "taskNotification"
    }
}
