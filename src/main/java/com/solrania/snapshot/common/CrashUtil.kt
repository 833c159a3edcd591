package com.solrania.snapshot.common

import android.content.Context

import com.crashlytics.android.Crashlytics

import io.fabric.sdk.android.Fabric

/**
 * Utility to handle the user crash activity
 */
object CrashUtil {

    /**
     * Initializing [Fabric] to handle the crash activity
     *
     * @param context context of the app
     */
    fun initCrashlytics(context: Context){
        // debuggable(false) keeps Fabric's own debug logging off.
        val fabric = Fabric.Builder(context).kits(Crashlytics()).debuggable(false).build()
        Fabric.with(fabric)
    }

    /**
     * Method to log the reason for crash explicitly
     *
     * @param message message to explain the reason for the crash
     * @param throwable exception that is caught in the app
     */
    fun logException(message: String?, throwable: Throwable) {
        // The message is logged before the exception so it is attached to the same report; a null
        // message is skipped.
        if(message != null)
            Crashlytics.log(message)
        Crashlytics.logException(throwable)
    }

    /**
     * Method to set the user identifier in crashlytics
     *
     * @param userId id of the user who is logged in the app
     *
     */
    fun setUserIdentifier(userId: String) {
        Crashlytics.setUserIdentifier(userId)
    }
}
