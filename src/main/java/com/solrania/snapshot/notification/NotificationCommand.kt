/*
 * Base for commands that turn an incoming notification into app work, with each subclass supplying
 * execute. The shared downloadTask path fetches a task in the background, then on the main thread
 * calls createNotification and then generateEvent. Subclasses override getMessage, getSubtitle and
 * generateEvent to change the text or the follow-up event, and they reuse the interactor,
 * notification builder and preferences that each command instance creates for itself.
 */
package com.solrania.snapshot.notification

import android.content.Context
import androidx.core.os.bundleOf
import com.solrania.snapshot.R
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.common.Screen
import com.solrania.snapshot.repository.SharedPref
import com.solrania.snapshot.task.domain.TaskInteractorImpl
import com.solrania.snapshot.task.model.TaskStatus
import com.solrania.snapshot.task.model.TaskView
import com.solrania.snapshot.task.repository.TaskRepositoryImpl
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

abstract class NotificationCommand(
    val context: Context,
    val appId: String,
    val appName: String
) {

    protected val appNotificationImpl = AppNotificationImpl()

    protected val taskInteractor: TaskInteractorImpl =
        TaskInteractorImpl(TaskRepositoryImpl())

    protected val sharedPref: SharedPref = MyApplication.get().sharedPref

    /**
     * The fetch runs on the IO scheduler and delivers on the main thread. A null task view
     * produces nothing, and a fetched task always goes through createNotification before
     * generateEvent, so event listeners run after the notification step.
     */
    fun downloadTask(taskId: String, isMyTasks: Boolean = true) {
        taskInteractor.fetchTask(taskId, isMyTasks, appId, context)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ taskView ->
                taskView?.let {
                    createNotification(taskView)
                    generateEvent()
                }
            }, { _ ->
                // Download failures are ignored
            })
    }

    /**
     * Builds a notification only when the task status is PENDING. Any exception while building is
     * logged at debug level and swallowed, so generateEvent still runs afterwards.
     */
    open fun createNotification(taskView: TaskView) {
        try {
            // The bundle always marks the target as the user's own tasks, whatever flag was used
            // to fetch the task.
            val bundle = bundleOf(
                "task" to taskView,
                "isMyTasks" to true
            )
            // The action label depends on the interactor: a task that can be completed gets the
            // complete label, and any other task gets the view label.
            val notificationText: String =
                if (taskInteractor.canBeCompleted(taskView))
                    context.getString(R.string.complete_task)
                else context.getString(R.string.view_task)
            if (taskView.status == TaskStatus.PENDING) {
                // The title falls back to an empty string when the task has no type name.
                appNotificationImpl.buildNotification(
                    getMessage(taskView),
                    taskView.taskTypeName ?: "",
                    getSubtitle(),
                    bundle,
                    Screen.TaskDetail,
                    notificationText,
                    appId
                )
            }
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    open fun generateEvent() {}

    open fun getMessage(taskView: TaskView): String {
        return (taskView.taskStatusMessage ?: "")
    }

    open fun getSubtitle(): String {
        val notificationContent = context.getString(R.string.tasks_with_appname, appName)
        return notificationContent
    }

    abstract fun execute()


}
