/*
 * When an app id is present, it clears the stored login credentials and posts a session-expired
 * notification that opens the login screen.
 */
package com.solrania.snapshot.notification

import android.content.Context
import android.os.Bundle

import com.solrania.snapshot.R
import com.solrania.snapshot.common.AuthUtils
import com.solrania.snapshot.common.Screen

import timber.log.Timber

class AuthInvalidationCommand(
    context: Context,
    private val title: String? = null,
    private val subTitle: String? = null,
    appId: String,
    appName: String
) :
    NotificationCommand(context, appId, appName) {

    override fun execute() {
        try {
            appId?.let {
                AuthUtils.resetLoginCredentials()
                val title = context.getString(R.string.login_to_send_data_notification)
                // Caller-supplied title and subTitle override the string resources. They are
                // passed in buildNotification's message and title slots, and session_expired fills
                // the subtitle slot.
                val title1 = this.title ?: title
                val subtitle = context.getString(R.string.login_to_submit_data)
                val subtitle1 = this.subTitle ?: subtitle
                // A fixed id means repeated invalidations replace one notification instead of
                // stacking.
                appNotificationImpl.buildNotification(
                    title1, subtitle1,
                    context.getString(R.string.session_expired),
                    Bundle.EMPTY,
                    Screen.Login,
                    null,
                    NOTIFICATION_ID_UNAUTHORISED_USER,
                    it
                )
            }
        } catch (e: Exception) {
            // Failures from the credential reset or posting are only logged.
            Timber.d(e)
        }
    }
}
