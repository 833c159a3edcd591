package com.solrania.snapshot.notification

import android.os.Bundle
import com.solrania.snapshot.common.Screen

/**
 * One overload takes an explicit notificationId; the other takes none, and its action defaults to
 * null.
 */
interface AppNotification {
    fun buildNotification(message: String, title: String, subtitle: String, bundle: Bundle?, screen: Screen, action: String, notificationId: Int,appId: String)
    fun buildNotification(message: String, title: String, subtitle: String, bundle: Bundle?, screen: Screen, action: String? = null,appId: String)
    fun cancel(notificationId: Int)
}
