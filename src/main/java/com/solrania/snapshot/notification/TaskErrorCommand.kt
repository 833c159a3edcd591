/*
 * Shows an error notification for a task whose update failed, using the supplied message as the
 * body. It looks up the task locally by id. It builds a notification that opens the task detail
 * screen only when the task exists and is still PENDING. A null task id, a missing task or a
 * failed lookup produce nothing, and exceptions are logged.
 */
package com.solrania.snapshot.notification

import android.content.Context
import androidx.core.os.bundleOf
import com.solrania.snapshot.R
import com.solrania.snapshot.common.Screen
import com.solrania.snapshot.task.model.TaskStatus
import timber.log.Timber

class TaskErrorCommand(
    val taskId: String?,
    val message: String,
    appId: String,
    appName: String,
    context: Context
) : NotificationCommand(context, appId, appName) {

    override fun execute() {
        try {
            if (appId == null) return
            // No schedulers are applied to this lookup, so the callback runs on whatever thread
            // getDbTask emits.
            taskId?.let { taskId ->
                taskInteractor.getDbTask(taskId, context).subscribe({ taskView ->
                    taskView?.let {
                        try {

                            val bundle = bundleOf(
                                "task" to taskView,
                                "isMyTasks" to true
                            )
                            val notificationText: String = context.getString(R.string.view_task)
                            if (taskView.status == TaskStatus.PENDING) {
                                // Unlike the base class call, this one passes an extra numeric
                                // argument before appId. Its title is the fixed error string
                                // rather than the task type name.
                                appNotificationImpl.buildNotification(
                                    message,
                                    context.getString(R.string.error_in_updated_task),
                                    context.getString(R.string.tasks_with_appname, appName),
                                    bundle,
                                    Screen.TaskDetail,
                                    notificationText,
                                    400,
                                    appId
                                )
                            }
                        } catch (e: Exception) {
                            Timber.d(e)
                        }
                    }
                }, { _ ->
                    // Lookup failures are ignored
                })
            }
        } catch (e: Exception) {
            Timber.d(e)
        }
    }
}
