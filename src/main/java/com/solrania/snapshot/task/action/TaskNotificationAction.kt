/*
 * Builds task reminder notifications for locally stored tasks and deletes stale reminder records.
 * initTaskReminderConfig parses each stored task-type config into a TaskNotificationConfig and
 * puts it in the shared map, keyed by task type name. generateNotification and
 * clearOldLocalNotificationData read from that map, so it must be filled first; otherwise lookups
 * return null and no reminder is produced. For each pending task, at most one reminder runs: a
 * post-end reminder still ahead today is chosen over a pre-start reminder whose time has already
 * passed today.
 */
package com.solrania.snapshot.task.action

import android.content.Context

import com.google.gson.Gson
import com.solrania.snapshot.app_config.domain.AppConfigInteractor
import com.solrania.snapshot.app_config.domain.AppConfigInteractorImpl
import com.solrania.snapshot.app_config.repository.AppConfigRepository
import com.solrania.snapshot.common.TimeUtils
import com.solrania.snapshot.data.DbTask
import com.solrania.snapshot.data.TaskConfigRepository
import com.solrania.snapshot.network.TaskTypeConfigResponse
import com.solrania.snapshot.notification.NotificationRepositoryImpl
import com.solrania.snapshot.notification.TaskReminderCommand
import com.solrania.snapshot.notification.model.Notification
import com.solrania.snapshot.task.TaskNotificationConfig
import com.solrania.snapshot.task.repository.TaskRepositoryImpl

import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

object TaskNotificationAction {

    private val appConfigInterActor: AppConfigInteractor =
            AppConfigInteractorImpl(AppConfigRepository())
    private val taskRepositoryImpl: TaskRepositoryImpl = TaskRepositoryImpl()
    val map: MutableMap<String, TaskNotificationConfig> =
            mutableMapOf()
    private val notificationRepository: NotificationRepositoryImpl =
            NotificationRepositoryImpl()


    fun generateNotification(context: Context) {
        val appMap: MutableMap<String, String> = mutableMapOf()
        // appMap is filled inside this callback, and the loop below reads it right after
        // subscribing, so it only sees apps if getAppConfig emits synchronously; errors are
        // swallowed and configs with a null name are skipped.
        appConfigInterActor.getAppConfig().subscribe(Consumer {
            it.forEach { dbAppConfig ->
                if (dbAppConfig.name != null)
                    // A repeated appId overwrites the earlier name.
                    appMap[dbAppConfig.appId] = dbAppConfig.name!!
            }
        }, {
        })
        for (appId in appMap) {
            taskRepositoryImpl.getDbTasks(appId.key).subscribe(Consumer { dbTaskList ->
                for (task in dbTaskList) {
                    // Only the exact status string "PENDING" qualifies; any other status gets no
                    // reminder.
                    if (task.status == "PENDING") {
                        // Check task config setting & show notification.
                        checkNotificationForPendingTask(task, context, appId.key, appId.value)
                    }
                }
            }, {
            })
        }
    }

    internal fun checkNotificationForPendingTask(dbTask: DbTask, context: Context, appId: String, appName: String) {
        // A task type with no entry in map yields a null config, and both reminder checks then
        // return false.
        val postReminderOccurringToday = postReminderOccurringToday(dbTask.endTime, dbTask.taskTypeName, map[dbTask.taskTypeName])
        var isPostReminder = false
        if (postReminderOccurringToday.first) {
            // Create post reminder command
            TaskReminderCommand(Notification.TaskReminderModel(dbTask.taskId, "TASK_REMINDER_AFTER", postReminderOccurringToday.second,
                    appId, appName, context)).execute()
            // This flag keeps the pre-start reminder from also firing, so each task gets at most
            // one command per call.
            isPostReminder = true
        }
        val preReminderOccurringToday = isPreReminderOccurringToday(dbTask.startTime, dbTask.taskTypeName, map[dbTask.taskTypeName])
        if (!isPostReminder && preReminderOccurringToday.first) {
            // Create pre-reminder command
            TaskReminderCommand(Notification.TaskReminderModel(dbTask.taskId, "TASK_REMINDER_BEFORE", preReminderOccurringToday.second,
                    appId, appName, context)).execute()
        }
    }


    /**
     * Returns true when startTime or the config is null. Otherwise, with a last post reminder of
     * 48 hours and deleteAfterDelayInDays of 7, it returns true once now is at least start + 48h +
     * 7d.
     */
    internal fun canBeClearedReminderNotification(startTime: String?, taskNotificationConfig: TaskNotificationConfig?, deleteAfterDelayInDays: Long): Boolean {
        if (startTime == null) return true
        if (taskNotificationConfig != null) {
            var time = TimeUtils.getMillis(startTime)
            val delayDays = TimeUnit.DAYS.toMillis(deleteAfterDelayInDays)
            if (taskNotificationConfig.postRemindersInHour.isNotEmpty()) {
                // Only the last entry is added; for a recurring list built by
                // getTaskNotificationConfig, that entry is recur times the interval.
                time += TimeUnit.HOURS.toMillis(taskNotificationConfig.postRemindersInHour[taskNotificationConfig.postRemindersInHour.lastIndex].toLong())
            }
            return (time + delayDays) <= System.currentTimeMillis()
        }
        return true
    }

    private fun isPreReminderOccurringToday(startTime: String?, taskTypeName: String?, taskNotificationConfig: TaskNotificationConfig?): Pair<Boolean, Long> {
        // The early exit needs both values to be null; if only one is null, the config branch
        // still runs.
        if (startTime == null && taskTypeName == null) return Pair(false, System.currentTimeMillis())
        if (taskNotificationConfig != null) {
            var time = TimeUtils.getMillis(startTime)
            // With preReminderInHour of 2 and a start at 15:00, time becomes 13:00; the default of
            // -1 gives start plus one hour.
            time = time - TimeUnit.HOURS.toMillis(taskNotificationConfig.preReminderInHour.toLong())
            return if (isValidPreReminderTime(time)) {
                Pair(true, time)
            } else
                Pair(false, System.currentTimeMillis())
        }
        return Pair(false, System.currentTimeMillis())
    }

    fun initTaskReminderConfig() {
        val taskConfigRepository = TaskConfigRepository()
        val taskConfigList = taskConfigRepository.getTaskConfigs()
        for (taskConfig in taskConfigList) {
            // A new Gson instance parses each stored JSON config string.
            val response = Gson().fromJson(taskConfig.config, TaskTypeConfigResponse::class.java)
            val notificationConfig = getTaskNotificationConfig(response)
            notificationConfig?.let {
                // Configs sharing a taskTypeName overwrite earlier ones, and a missing name is
                // stored under the empty string.
                map[notificationConfig.taskTypeName] = it
            }
        }
    }

    /**
     * Returns null when there is no reminderConfig. Otherwise preReminderInHour defaults to -1,
     * and postRemindersInHour stays empty when postEndReminderHours is null.
     */
    fun getTaskNotificationConfig(taskTypeConfigResponse: TaskTypeConfigResponse): TaskNotificationConfig? {
        val reminderConfig = taskTypeConfigResponse.reminderConfig
        if (reminderConfig != null) {
            val taskNotificationConfig = TaskNotificationConfig()
            taskNotificationConfig.taskTypeName = taskTypeConfigResponse.taskTypeName ?: ""
            taskNotificationConfig.preReminderInHour = reminderConfig.preStartReminderHours
                    ?: -1
            val reminderInHour: ArrayList<Int> = ArrayList()
            if (reminderConfig.postEndReminderHours != null) {
                if (reminderConfig.postEndReminderRecur != null) {
                    // Create a set of reminder hours
                    val count = reminderConfig.postEndReminderRecur!!
                    // With postEndReminderHours 24 and recur 3, the list is [24, 48, 72]; a recur
                    // of 0 or less leaves it empty.
                    for (i in 1..count) {
                        val postReminderHourInMills = reminderConfig.postEndReminderHours!!
                        val reminderHours = i * postReminderHourInMills
                        reminderInHour.add(reminderHours)
                    }

                } else {
                    // Add single reminder in list.
                    val postReminderHour = reminderConfig.postEndReminderHours!!
                    reminderInHour.add(postReminderHour)
                }
            }
            taskNotificationConfig.postRemindersInHour = reminderInHour
            return taskNotificationConfig
        }
        return null
    }

    private fun postReminderOccurringToday(endTime: String?, taskTypeName: String?, taskNotificationConfig: TaskNotificationConfig?): Pair<Boolean, Long> {
        if (endTime == null && taskTypeName == null) return Pair(false, System.currentTimeMillis())
        if (taskNotificationConfig != null) {
            // Despite its name, this holds the task's end time in millis.
            val startTimeInMillis = TimeUtils.getMillis(endTime)
            // Entries are tried in list order, and the first valid one is returned. For an end at
            // 10:00 yesterday with [24, 48], the 24-hour entry gives today at 10:00, which is
            // chosen if now is earlier.
            for (i in 0 until taskNotificationConfig.postRemindersInHour.size) {
                val postReminderTime = startTimeInMillis + TimeUnit.HOURS.toMillis(taskNotificationConfig.postRemindersInHour[i].toLong())
                if (isValidPostReminderTime(postReminderTime)) {
                    return Pair(true, postReminderTime)
                }
            }
        }
        return Pair(false, System.currentTimeMillis())
    }


    /**
     * Checking the difference between current time and post reminder time.
     * If it falls on the current day and is not yet past, the notification is to be shown.
     */
    private fun isValidPostReminderTime(mills: Long): Boolean {
        return TimeUtils.getDaysDifference(mills) == 0 && mills >= System.currentTimeMillis()
    }

    private fun isValidPreReminderTime(mills: Long): Boolean {
        // This mirrors the post check in the other direction: the pre-start time must already have
        // passed today, so the reminder qualifies on every call later that day.
        return TimeUtils.getDaysDifference(mills) == 0 && mills <= System.currentTimeMillis()
    }

    fun clearOldLocalNotificationData() {
        // Each stored notification's key is used as the task id for lookup and deletion.
        notificationRepository.getNotificationsData("taskNotification").subscribe(Consumer { notifications ->
            notifications.forEach { notification ->
                taskRepositoryImpl.getDbTask(notification.key).subscribe(Consumer { task ->
                    if (canBeClearedReminderNotification(task.startTime, map[task.taskTypeName], 7))
                        notificationRepository.deleteTaskReminderNotification(task.taskId)
                }, {
                    // When the task lookup fails, the record is deleted by its notification key.
                    notificationRepository.deleteTaskReminderNotification(notification.key)
                })
            }
        }, {

        })
    }

}
