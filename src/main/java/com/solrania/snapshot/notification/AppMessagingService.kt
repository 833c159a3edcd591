/*
 * Handles Firebase Cloud Messaging callbacks: a refreshed token is handed on for registration, and
 * each incoming data payload is mapped into a MessageDataModel. Task messages addressed to the
 * logged-in user, as assignee or as one of the supervisors, trigger an app config lookup for the
 * app's name. The subtype then picks one notification model and its command, and running that
 * command acts on the message.
 */
package com.solrania.snapshot.notification

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.solrania.logging.ESLog
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.app_config.domain.AppConfigInteractorImpl
import com.solrania.snapshot.app_config.repository.AppConfigRepository
import com.solrania.snapshot.common.TimeUtils
import com.solrania.snapshot.notification.model.Notification
import timber.log.Timber

class AppMessagingService: FirebaseMessagingService() {
    private val TAG = AppMessagingService::class.java.canonicalName

    override fun onCreate() {
    }

    override fun onNewToken(token: String) {
        Timber.d("onNewToken")
        // A new FCMRepositoryImpl is created for each token refresh, so nothing is kept between
        // calls.
        FCMRepositoryImpl().registerFCMToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        Timber.d("onMessageReceived")
        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Timber.d("Message Notification Body: ${it.body}")
        }

        Timber.d("Message data payload: " + remoteMessage.data)
        ESLog.d(TAG, "Notification : " + remoteMessage.data)
        // Only the data map drives what happens next; the notification payload above is logged and
        // then ignored.
        val messageDataModel = MessageDataModel.ModelMapper.from(remoteMessage.data)
        onPushNotificationReceived(messageDataModel)

    }

    /**
     * Continues only when type is exactly "TASK", the uid stored in shared preferences matches the
     * assignee or a supervisor, and both subtype and appId are non-null. The app name arrives
     * asynchronously from getAppInfo, and if that lookup fails nothing is shown, because the error
     * callback is empty.
     */
    private fun onPushNotificationReceived(messageDataModel: MessageDataModel) {
        val sharedPref = MyApplication.get().getSharedPref()
        if (messageDataModel.type == "TASK") {
            val loggedUserId = sharedPref.getString("uid")
            val isSupervisor = isSupervisor(messageDataModel, loggedUserId)
            if (messageDataModel.resourceId == loggedUserId || isSupervisor) {

                messageDataModel.subtype?.let {
                    Timber.d("onPushNotificationReceived $it")
                    val appConfigInteractor = AppConfigInteractorImpl(AppConfigRepository())
                    messageDataModel.appId?.let { appId ->
                        appConfigInteractor.getAppInfo(appId).subscribe ({ dbAppConfig ->
                            dbAppConfig.name?.let {
                                // The appId from the stored config is passed on rather than the
                                // one in the message, and nothing happens when the stored config
                                // has no name.
                                executeNotificationAction(messageDataModel, isSupervisor, dbAppConfig.appId, it)
                            }
                        },{

                        })
                    }
                }
            }
        }
    }

    /**
     * The assignee check comes first: with resourceId "u1" and supervisorIds ["u2"], user "u2" is
     * a supervisor, but user "u1" gets false even if also listed, so a user who is both is treated
     * as the assignee.
     */
    private fun isSupervisor(messageDataModel: MessageDataModel, loggedUserId: String?): Boolean {
        return if (messageDataModel.resourceId != loggedUserId) {
            messageDataModel.supervisorIds.contains(loggedUserId)
        } else {
            false
        }
    }

    /**
     * The subtype picks at most one branch; reminder and deletion messages reach only the
     * assignee, while the other three pass isSupervisor into their model.
     */
    private fun executeNotificationAction(messageDataModel: MessageDataModel,
                                          isSupervisor: Boolean,
                                          appId: String, appName: String) {

        var notificationCommand : NotificationCommand? = null


        if ((("TASK_REMINDER_BEFORE" == messageDataModel.subtype) || ("TASK_REMINDER_AFTER" == messageDataModel.subtype)) && !isSupervisor) {
            // The non-null assertion on subtype holds because this method is only reached from
            // inside the caller's subtype?.let block; the scheduled time is converted to
            // milliseconds before it goes into the model.
            val taskReminderNotificationModel = Notification.TaskReminderModel(
                    messageDataModel.taskId,
                    messageDataModel.subtype!!,
                    TimeUtils.getMillis(messageDataModel.taskReminderScheduledTime),
                    appId,
                    appName,
                    baseContext)
            notificationCommand = TaskReminderCommand(taskReminderNotificationModel)
        }  else if ("TASK_RESCHEDULED" == messageDataModel.subtype) {
            val taskRescheduleNotificationModel = Notification.TaskRescheduledModel(
                    messageDataModel.taskId,
                    messageDataModel.oldTaskStartTime,
                    messageDataModel.newTaskStartTime,
                    isSupervisor,
                    appId,
                    appName,
                    baseContext)
            notificationCommand = TaskRescheduleCommand(taskRescheduleNotificationModel)

        } else if ("TASK_REASSIGNED" == messageDataModel.subtype) {
            val taskRescheduleNotificationModel = Notification.TaskReassignedModel(
                    messageDataModel.taskId,
                    messageDataModel.oldResourceName,
                    messageDataModel.resourceName,
                    isSupervisor,
                    appId,
                    appName,
                    baseContext)
            notificationCommand = TaskReassignedCommand(taskRescheduleNotificationModel)

        } else if ("TASK_RECURRENCE_CHANGED" == messageDataModel.subtype) {
            // Unlike the other branches, this model is keyed by taskDefinitionId and carries edit
            // details instead of a taskId.
            val taskRecurrenceNotificationModel = Notification.TaskRecurrenceModel(
                    messageDataModel.taskDefinitionId,
                    messageDataModel.editedTaskStartTime,
                    messageDataModel.taskType,
                    messageDataModel.updatedOn,
                    messageDataModel.updatedBy,
                    isSupervisor,
                    appId,
                    appName,
                    baseContext)
            notificationCommand = TaskEditCommand(taskRecurrenceNotificationModel)

        } else if ("TASK_DELETED" == messageDataModel.subtype && !isSupervisor) {
            // Both the single taskId and the taskIds list are carried, so one message can cover
            // several tasks.
            val taskDeleteNotificationModel = Notification.TaskDeletedModel(
                    messageDataModel.taskId,
                    messageDataModel.taskIds,
                    appId,
                    appName,
                    baseContext)
            notificationCommand = TaskDeleteCommand(taskDeleteNotificationModel)

        }
        // When no branch matched, for example an unknown subtype or a supervisor receiving a
        // reminder, the command stays null and nothing runs.
        notificationCommand?.execute()

    }
}
