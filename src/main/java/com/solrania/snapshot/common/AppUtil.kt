/*
 * Stateless helpers for connectivity, roles, display names, version comparison, upgrade deadlines
 * and the device ID. Each function works on its own, and none shares state with another. Deadline
 * strings are epoch milliseconds in text form.
 */
package com.solrania.snapshot.common

import android.content.Context
import android.net.ConnectivityManager
import android.provider.Settings
import com.solrania.snapshot.R
import com.solrania.snapshot.app.MyApplication
import java.util.Date
import java.util.concurrent.TimeUnit

object AppUtil {

    /**
     * A null context gives false, and so does having no active network. Only the application
     * context is used to look up the service.
     */
    fun isNetworkAvailable(context: Context?): Boolean {
        if (context == null) return false
        val appContext = context.applicationContext
        val connectivityManager: ConnectivityManager =
            appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    /**
     * The match is exact and case-sensitive against the two literal role strings.
     */
    fun isAdmin(role: String): Boolean {
        return role == "ROLE_do" || role == "ROLE_su"
    }

    /**
     * A blank part is skipped, and the space is added only when both parts are present. For
     * example, ("Ann", "") gives "Ann" and ("Ann", "Lee") gives "Ann Lee".
     */
    fun getUserName(firstName: String, lastName: String): String {
        var value = ""
        if (firstName.isNotEmpty()) {
            value += firstName
        }
        if (lastName.isNotEmpty()) {
            if (value.isNotEmpty()) {
                value += " "
            }
            value += lastName
        }
        return value
    }

    /**
     * When value1 is null, the localized unknown text is returned even if value2 is set.
     */
    fun showValueOrUnknown(value1: String?, value2: String?): String {
        var result: String = MyApplication.get().appContext.getString(R.string.unknown_field)
        if (value1 != null) {
            result = if (value2 == null) {
                value1
            } else {
                "$value1 $value2"
            }
        }
        return result
    }

    /**
     * The installed version is the fixed string "1.2.0". Any suffix from "-" onward is cut off
     * before comparing. Returns true when this version is equal to or newer than newVersion.
     */
    fun isSameOrHigherAppVersion(newVersion: String): Boolean {
        var currentAppVersion = "1.2.0"
        if (currentAppVersion.contains("-")) {
            currentAppVersion = currentAppVersion.substring(
                0,
                currentAppVersion.indexOf("-")
            )
        }
        // Whitespace is stripped and the dot-separated parts compared as numbers in order, with
        // missing parts counting as 0. Non-numeric input throws NumberFormatException.
        val serverAppVersion = newVersion.replace("\\s".toRegex(), "").split(".").map { it.toLong() }
        val appVersion = currentAppVersion.replace("\\s".toRegex(), "").split(".").map { it.toLong() }
        for (i in 0 until maxOf(serverAppVersion.size, appVersion.size)) {
            val server = serverAppVersion.getOrElse(i) { 0L }
            val app = appVersion.getOrElse(i) { 0L }
            // The first part that differs decides the result. For example, server "1.10" against
            // app "1.2.0" gives 2 < 10, so false. Server "1.2" pads to 1.2.0 and ends equal, so
            // true.
            if (app != server) return app > server
        }
        return true
    }

    /**
     * Empty input returns -1, and a past deadline is clamped to 0. toDays truncates, so 47 hours
     * left gives 1. Unlike shouldShowForceUpdate, non-numeric input throws here.
     */
    fun getNoOfDaysToUpgradeApp(dateToUpgrade: String): Int {
        if (dateToUpgrade.isEmpty()) {
            return -1
        }
        val remainMills: Long = dateToUpgrade.toLong() - Date().time
        val noOfDays = TimeUnit.MILLISECONDS.toDays(remainMills).toInt()
        return if (noOfDays < 0) 0 else noOfDays
    }

    /**
     * Returns true only once the deadline has passed. Empty or non-numeric input returns false.
     */
    fun shouldShowForceUpdate(dateToUpgrade: String): Boolean {
        if (dateToUpgrade.isEmpty()) {
            return false
        }
        try {
            return (dateToUpgrade.toLong() - Date().time) < 0
        } catch (ex: NumberFormatException) {
            return false
        }
    }

    /**
     * Reads the Settings.Secure ANDROID_ID for this device.
     */
    fun getDeviceUniqueID(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }
}
