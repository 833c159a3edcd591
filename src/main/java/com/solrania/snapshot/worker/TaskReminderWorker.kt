/*
 * Schedules and runs a daily task-reminder job through WorkManager. A one-time request for
 * AppWorker, keyed and tagged with the TASK_ACTION type, is delayed until the next 00:01 local
 * time. When the job runs, taskReminderWork refreshes the reminder configuration, posts
 * notifications and prunes old local notification data. It then queues the next day's request, so
 * the chain repeats without a periodic request.
 */
package com.solrania.snapshot.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import com.solrania.snapshot.task.action.TaskNotificationAction
import java.util.Calendar
import java.util.concurrent.TimeUnit

class TaskReminderWorker {
    companion object {
        val TAG: String? = TaskReminderWorker::class.java.canonicalName
        private const val WORKER_RUNNING_HOUR = 0
        private const val WORKER_RUNNING_MINUTE = 1
        private const val REPEAT_INTERVAL_IN_HOUR = 24

        fun createTaskActionWork() {
            // REPLACE leaves one pending run, so repeated calls never stack reminders, and the
            // running work can queue the next day's (KEEP would drop it while this one runs).
            WorkerUtils.createUniqueOneTimeRequest(
                createWorkRequest(),
                SyncType.TASK_ACTION.name,
                ExistingWorkPolicy.REPLACE
            )
        }

        /**
         * The request has no constraints, so the reminder fires at its time whether or not the
         * device is online or charging.
         */
        private fun createWorkRequest(): OneTimeWorkRequest {
            val data = Data.Builder()
                .putString("KEYTYPE", SyncType.TASK_ACTION.name)
                .build()

            return OneTimeWorkRequest.Builder(AppWorker::class.java)
                .setInputData(data)
                .setConstraints(Constraints.NONE)
                .setInitialDelay(
                    getDelay(Calendar.getInstance()),
                    TimeUnit.MILLISECONDS
                )
                .addTag(SyncType.TASK_ACTION.name)
                .build()
        }

        /**
         * Returns the milliseconds from currentDate until the next 00:01:00.000. At 23:30, today's
         * 00:01 has passed, so a day is added and the delay is 31 minutes (1,860,000 ms). At
         * 00:00:30 the delay is 30,000 ms, and at exactly 00:01:00.000 it is zero.
         */
        fun getDelay(currentDate: Calendar): Long {
            val calendar = Calendar.getInstance()
            calendar[Calendar.HOUR_OF_DAY] = WORKER_RUNNING_HOUR
            calendar[Calendar.MINUTE] = WORKER_RUNNING_MINUTE
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            /*
            * If scheduled time is less than current time then add 24hrs to schedule job for next day.
            * */
            if (calendar.before(currentDate)) calendar.add(Calendar.HOUR_OF_DAY, REPEAT_INTERVAL_IN_HOUR)
            return calendar.timeInMillis - currentDate.timeInMillis
        }

    }

    fun taskReminderWork(context: Context): ListenableWorker.Result {
        try {
            TaskNotificationAction.initTaskReminderConfig()
            TaskNotificationAction.generateNotification(context)
            TaskNotificationAction.clearOldLocalNotificationData()
        } finally {
            createTaskActionWork()
        }
        return ListenableWorker.Result.success()
    }

}
