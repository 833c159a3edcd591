/*
 * Receives a broadcast and, as written, does nothing with its context or intent.
 */
package com.solrania.snapshot.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class NotificationCancelReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {

    }
}
