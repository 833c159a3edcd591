/*
 * Posts and cancels the app's notifications on one default channel. Each notification's tap action
 * depends on the target Screen. Task detail, task listing, login and dashboard open
 * DeepLinkActivity through a deep-link Intent that carries the bundle, app id and notification id.
 * Any other screen gets a one-shot broadcast to NotificationCancelReceiver. The channel is
 * registered again before every notify or cancel, so callers need no separate setup call.
 */
package com.solrania.snapshot.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.solrania.snapshot.R
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.common.Screen
import com.solrania.snapshot.task.model.TaskView

import timber.log.Timber

class AppNotificationImpl : AppNotification {

    /**
     * Application context from MyApplication, assigned in init and used for every Intent,
     * PendingIntent and manager lookup.
     */
    val context: Context

    init {
        context = MyApplication.get().appContext
    }

    override fun buildNotification(
        message: String,
        title: String,
        subtitle: String,
        bundle: Bundle,
        screen: Screen,
        action: String?,
        appId: String
    ) {
        // The id comes from the clock. toInt keeps only the low 32 bits of the millisecond value,
        // so the id can be negative. Two calls in the same millisecond get the same id, and the
        // second notification replaces the first.
        buildNotification(
            message,
            title,
            subtitle,
            bundle,
            screen,
            action,
            System.currentTimeMillis().toInt(),
            appId
        )
    }

    override fun buildNotification(
        message: String,
        title: String,
        subtitle: String,
        bundle: Bundle,
        screen: Screen,
        action: String?,
        notificationId: Int,
        appId: String
    ) {
        // Auto-cancel removes the notification when it is tapped. BigTextStyle shows the whole
        // message when the notification is expanded, and setContentText supplies the collapsed
        // line.
        val builder = NotificationCompat.Builder(context, Channel.DEFAULT.channel)
            .setContentText(message)
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.logo)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setContentTitle(title)
            .setSubText(subtitle)
            .setWhen(System.currentTimeMillis())
        // Only these four screens deep-link. Any other value gets a content intent that only sends
        // the cancel broadcast.
        when (screen) {
            Screen.TaskDetail -> // Open taskDetail
                createTaskDetailIntent(
                    screen,
                    bundle,
                    notificationId,
                    builder,
                    action,
                    appId
                )
            Screen.TaskListing -> // Open listing screen
                createTaskListingIntent(
                    screen,
                    bundle,
                    notificationId,
                    builder,
                    action,
                    appId
                )
            Screen.Login -> // Open login screen
                createLoginIntent(screen, bundle, notificationId, builder, appId)
            Screen.Dashboard -> // Open dashboard screen
                createDashboardIntent(screen, bundle, notificationId, builder, appId)
            else -> builder.setContentIntent(createCancelPendingIntent())
        }
        val managerCompat = NotificationManagerCompat.from(context)
        // The channel is registered right before notify, so the DEFAULT channel id exists on API
        // 26 and above.
        addNotificationChannel(managerCompat)
        managerCompat.notify(notificationId, builder.build())
    }

    private fun createTaskListingIntent(
        nextScreen: Screen,
        bundle: Bundle,
        notificationId: Int,
        builder: NotificationCompat.Builder,
        posActionLabel: String?,
        appId: String
    ) {
        val intent = createIntent(nextScreen, bundle, notificationId, appId)
        // Every PendingIntent here uses request code 0, and extras are ignored when PendingIntents
        // are matched. Setting the action to the notification id makes each notification's intent
        // distinct. This way FLAG_CANCEL_CURRENT replaces only the PendingIntent of the same id
        // and leaves other notifications' extras alone.
        intent.action = notificationId.toString()
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
        // The button is always added, even when the label is null. The button and the tap use the
        // same PendingIntent.
        builder.addAction(R.drawable.ic_stat_check, posActionLabel, pendingIntent)
        builder.setContentIntent(pendingIntent)
    }

    private fun createLoginIntent(
        nextScreen: Screen,
        bundle: Bundle,
        notificationId: Int,
        builder: NotificationCompat.Builder,
        appId: String
    ) {
        val intent = createIntent(nextScreen, bundle, notificationId, appId)
        intent.action = notificationId.toString()
        builder.setContentIntent(
            PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
            )
        )
    }

    private fun createDashboardIntent(
        nextScreen: Screen,
        bundle: Bundle,
        notificationId: Int,
        builder: NotificationCompat.Builder,
        appId: String
    ) {
        val intent = createIntent(nextScreen, bundle, notificationId, appId)
        intent.action = notificationId.toString()
        builder.setContentIntent(
            PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
            )
        )
    }

    private fun createTaskDetailIntent(
        nextScreen: Screen,
        bundle: Bundle,
        notificationId: Int,
        builder: NotificationCompat.Builder,
        posActionLabel: String?,
        appId: String
    ) {
        val intent = createIntent(nextScreen, bundle, notificationId, appId)
        intent.action = notificationId.toString()
        val cookForMe =
            PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        // The button appears only when the bundle has a "task" entry. A missing key casts to null,
        // and a value that is not a TaskView throws ClassCastException.
        val taskView = bundle["task"] as TaskView?
        if (taskView != null) builder.addAction(
            R.drawable.ic_stat_check,
            posActionLabel,
            cookForMe
        )
        //Take as click event
        builder.setContentIntent(cookForMe)
    }

    override fun cancel(notificationId: Int) {
        // The channel is registered before cancel as well, mirroring the notify path.
        Timber.d("cancel() $notificationId")
        //Get rid of the Notification
        val managerCompat = NotificationManagerCompat.from(context)
        addNotificationChannel(managerCompat)
        managerCompat.cancel(notificationId)
    }

    private fun createCancelPendingIntent(): PendingIntent {
        val intent = createCancelIntent()
        // This is a broadcast, not an activity, so tapping opens no screen. FLAG_ONE_SHOT lets the
        // PendingIntent fire only once.
        return PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_ONE_SHOT
        )
    }

    private fun createIntent(
        nextScreen: Screen,
        bundle: Bundle,
        notificationId: Int,
        appId: String
    ): Intent {
        val intent = Intent(context, DeepLinkActivity::class.java)
        // The URI path is the screen's value. InvalidScreen gets no data, so it carries only the
        // extras.
        if (nextScreen !== Screen.InvalidScreen)
            intent.data = Uri.parse("com.solrania.snapshot://deeplink/" + nextScreen.value)
        intent.putExtra("data", bundle)
        intent.putExtra("appId", appId)
        intent.putExtra("notification_id", notificationId)
        // NEW_TASK is needed to start an activity from the application context. CLEAR_TASK then
        // drops whatever that task already held, so DeepLinkActivity starts at the root.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        return intent
    }

    private fun createCancelIntent(): Intent {
        return Intent(context, NotificationCancelReceiver::class.java)
    }

    private fun addNotificationChannel(managerCompat: NotificationManagerCompat) {
        // Below API 26 nothing is done. Any exception from creating the channel is logged and
        // swallowed, so notify and cancel still go ahead.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    Channel.DEFAULT.channel,//channel ID
                    context.getString(R.string.app_name),//channel name displayed
                    NotificationManager.IMPORTANCE_DEFAULT//importance of channel
                )
                managerCompat.createNotificationChannel(channel)
            }
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    /**
     * The string is the channel id shown to the system. Renaming it makes devices register a
     * separate channel.
     */
    enum class Channel(val channel: String) {
        DEFAULT("DefaultChannel")
    }
}
