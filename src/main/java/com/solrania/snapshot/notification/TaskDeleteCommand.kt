/*
 * Removes the tasks named by a task-deleted notification and tells listeners to reload. A
 * non-empty list of ids takes priority and is deleted in one background action. Only when the list
 * is empty is the single optional id used. In both cases the TASK_DELETED reload event is
 * published on the main thread after the deletion completes.
 */
package com.solrania.snapshot.notification

import com.solrania.snapshot.notification.model.Notification
import com.solrania.snapshot.worker.RxBus
import com.solrania.snapshot.worker.RxEvent
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class TaskDeleteCommand(private val taskDeletedModel: Notification.TaskDeletedModel) :
    NotificationCommand(taskDeletedModel.context, taskDeletedModel.appId, taskDeletedModel.appName) {
    override fun execute() {
        try {
            // An empty id list combined with a null single id does nothing at all.
            if (taskDeletedModel.taskIds.isNotEmpty()) {
                // Deletions run one after another on the IO scheduler. Because observeOn comes
                // before subscribeOn, work still starts on IO and completion is still delivered on
                // the main thread.
                Completable.fromAction {
                    for (id in taskDeletedModel.taskIds) {
                        taskInteractor.deleteTask(id)
                    }
                }.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe {
                        RxBus.publish(
                            RxEvent.EventTaskReload(
                                RxEvent.TaskEvent.TASK_DELETED.name
                            )
                        )
                    }
            } else {
                taskDeletedModel.taskId?.let { id ->
                    Completable.fromAction {
                        taskInteractor.deleteTask(id)
                    }.observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe {
                            Timber.i("Removed tasks")
                            RxBus.publish(
                                RxEvent.EventTaskReload(
                                    RxEvent.TaskEvent.TASK_DELETED.name
                                )
                            )
                        }
                }
            }
        } catch (e: Exception) {
            // This catches only exceptions thrown while the chain is set up, because the deletions
            // themselves run later on another thread.
            Timber.d(e)
        }
    }
}
