/*
 * Command that posts a notification with the given message through the base class's
 * appNotificationImpl, targeting Dashboard with an empty bundle.
 */
package com.solrania.snapshot.notification

import android.content.Context
import android.os.Bundle

import com.solrania.snapshot.R
import com.solrania.snapshot.common.Screen

class EntitiesNotificationCommand(val message: String,
                                  appId: String,
                                  appName: String,
                                  context: Context) :
        NotificationCommand(context, appId, appName) {

    override fun execute() {
        // Nothing is posted when the base class holds a null appId.
        appId?.let {
            appNotificationImpl.buildNotification(message, context.getString(R.string.download),
                    context.getString(R.string.completed),
                    Bundle.EMPTY,
                    Screen.Dashboard, null, 402, it)
        }
    }
}
