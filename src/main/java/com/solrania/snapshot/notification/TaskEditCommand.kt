/*
 * Reacts to an edit of a recurring task definition. Supervisors only get a notification that opens
 * the task listing. Other users first have the definition's tasks removed in the background,
 * relative to the edited start time. The reload event is then published and the same kind of
 * notification is shown on the main thread. For a non-supervisor, a null edited start time or
 * definition id means nothing happens.
 */
package com.solrania.snapshot.notification

import androidx.core.os.bundleOf
import com.solrania.snapshot.R
import com.solrania.snapshot.common.Screen
import com.solrania.snapshot.common.TimeUtils
import com.solrania.snapshot.notification.model.Notification
import com.solrania.snapshot.worker.RxBus
import com.solrania.snapshot.worker.RxEvent
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class TaskEditCommand(private val taskRecurrenceModel: Notification.TaskRecurrenceModel) :
    NotificationCommand(taskRecurrenceModel.context,
        taskRecurrenceModel.appId,
        taskRecurrenceModel.appName) {
    override fun execute() {
        try {
            if (taskRecurrenceModel.isSupervisor) {
                // In this branch the argument is always false, so the bundle marks the listing as
                // not the user's own tasks.
                createNotification(!taskRecurrenceModel.isSupervisor)
            } else {
                taskRecurrenceModel.editedTaskStartTime?.let { editedDate ->
                    taskRecurrenceModel.taskDefinitionId?.let { taskDefId ->
                        //Remove tasks of the recurrence definition relative to the edited start time, then notify
                        val startingDate = TimeUtils.getMillis(editedDate)
                        // The removal runs on the IO scheduler. On error the failure is only
                        // logged, and both the reload event and the notification are skipped.
                        Completable.fromAction {
                            taskInteractor.removedTasksByDefinition(
                                taskDefId,
                                startingDate,
                                taskRecurrenceModel.appId)
                        }.observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe({
                                Timber.i("Removed tasks")
                                RxBus.publish(RxEvent.EventTaskReload(RxEvent.TaskEvent.TASK_DELETED.name))
                                // Here isSupervisor is false, so the bundle carries isMyTasks as
                                // true.
                                createNotification(!taskRecurrenceModel.isSupervisor)
                            }, { e -> Timber.d(e) })
                    }
                }
            }
        } catch (e: Exception) {
            // This catches only setup-time exceptions, because the background removal reports its
            // errors through the subscriber.
            Timber.d(e)
        }
    }

    /**
     * The body combines the task type, the editor and the edit time, with the time formatted using
     * the dateTimeFormat preference. The bundle holds only the list flag and no task, and the
     * notification opens the task listing rather than a detail screen.
     */
    private fun createNotification(isMyTasks: Boolean) {
        val bundle = bundleOf(
            "isMyTasks" to isMyTasks
            )
        val notificationText: String = context.getString(R.string.view_tasks)
        val notificationContents = context.getString(R.string.recurrent_task_notification,
            taskRecurrenceModel.taskType,
            taskRecurrenceModel.updatedBy,
            TimeUtils.getFormattedDate(
                taskRecurrenceModel.updatedOn,
                destinationFormat = sharedPref.getString("dateTimeFormat"))
        )
        val title = context.getString(R.string.task_updated)
        val notificationContent = context.getString(R.string.tasks_with_appname, taskRecurrenceModel.appName)
        appNotificationImpl.buildNotification(
            notificationContents ,
            title,
            notificationContent,
            bundle,
            Screen.TaskListing,
            notificationText,
            taskRecurrenceModel.appId)
    }
}
