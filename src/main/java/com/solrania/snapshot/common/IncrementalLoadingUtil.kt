/*
 * Keeps sync bookkeeping in shared preferences: last-download times for tasks, form submission
 * lists and form lists per app id, global times per SyncType, and per-app boolean flags for task
 * refresh and refresh-all-or-filter. Every time key is built by getKeyForLastDownloadTime, so the
 * get, put and remove methods for one data type always hit the same entry. getTimeFromMillis turns
 * a stored time into a GMT date string ten minutes earlier, and shouldDownloadEntities checks the
 * stored ENTITY_DOWNLOAD time against an hour window.
 */
package com.solrania.snapshot.common

import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.repository.SharedPref
import com.solrania.snapshot.worker.SyncType

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object IncrementalLoadingUtil {

    private const val INCREMENTAL_KEY = "incremental_"
    private const val ALL_FILTER = "ALL_FILTER"
    private const val IS_TASK_REFRESHED = "isTaskRefreshed"
    /**
     * Ten minutes in milliseconds; getTimeFromMillis subtracts it, so the date it returns is ten
     * minutes before the stored time.
     */
    private const val BUFFER_MILLIS = 600000L //1000L * 60 * 10
    /**
     * Resolved once, on first access to this object, so MyApplication must be set up before any
     * method here is called.
     */
    private val sharedPref: SharedPref = MyApplication.get().getSharedPref()

    fun isTaskRefreshed(appId: String) = sharedPref.getBoolean(getTaskRefreshedKey(appId))
    fun setTaskRefreshFalse(appId: String) = sharedPref.putBoolean(getTaskRefreshedKey(appId), false)
    fun setTaskRefreshTrue(appId: String) = sharedPref.putBoolean(getTaskRefreshedKey(appId), true)

    /**
     * One flag per app, e.g. "isTaskRefreshed#A1", so refresh state for one app never affects
     * another.
     */
    private fun getTaskRefreshedKey(appId: String): String {
        return "$IS_TASK_REFRESHED#$appId"
    }

    /**
     * Example: type "task" and appId "A1" give "incremental_task#A1"; with a null appId the key is
     * just "incremental_task", which is the form the SyncType overloads use.
     */
    fun getKeyForLastDownloadTime(type: String, appId: String? = null): String {
        var key = INCREMENTAL_KEY + type
        appId?.run { key += "#$appId" }
        return key
    }

    /**
     * Returns null when the time is not above ten minutes, which includes 0. Otherwise, 1_000_000
     * ms becomes 400_000 ms and formats as "Thu, 01 Jan 1970 00:06:40". The formatter is created
     * on each call because SimpleDateFormat is not thread-safe, and Locale.ENGLISH keeps day and
     * month names the same on every device.
     */
    fun getTimeFromMillis(lastFetchTime: Long): String? {
        var timestamp: String? = null
        if (lastFetchTime > BUFFER_MILLIS) {
            var format = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH)
            format.timeZone = TimeZone.getTimeZone("GMT")
            timestamp = format.format(Date(lastFetchTime - BUFFER_MILLIS))
        }
        return timestamp
    }

    fun getLastDownloadTimeForTask(appId: String): Long {
        val timeType = "task"
        val key = getKeyForLastDownloadTime(timeType, appId)
        return sharedPref.getLong(key)
    }

    fun putLastDownloadTimeForTask(mills: Long, appId: String) {
        val timeType = "task"
        val key = getKeyForLastDownloadTime(timeType, appId)
        sharedPref.putLong(key, mills)
    }

    fun removeLastDownloadTimeForTask(appId: String) {
        val timeType = "task"
        val key = getKeyForLastDownloadTime(timeType, appId)
        sharedPref.removeKey(key)
    }

    /**
     * The key is "taskALL_FILTER#<appId>". Setting stores true, while removing deletes the entry
     * instead of writing false.
     */
    fun setRefreshAllOrFilterTasksFlag(appId: String) =
        sharedPref.putBoolean(getRefreshAllOrFilterTasksKey(appId), true)
    fun removeRefreshAllOrFilterTasksFlag(appId: String) =
        sharedPref.removeKey(getRefreshAllOrFilterTasksKey(appId))
    fun shouldRefreshAllOrFilterTasks(appId: String) =
        sharedPref.getBoolean(getRefreshAllOrFilterTasksKey(appId))

    private fun getRefreshAllOrFilterTasksKey(appId: String) = "task$ALL_FILTER#$appId"

    fun getLastDownloadTimeForFormSubmissionList(appId: String): Long {
        val timeType = "formSubmissionList"
        val key = getKeyForLastDownloadTime(timeType, appId)
        return sharedPref.getLong(key)
    }

    fun putLastDownloadTimeForFormSubmissionList(mills: Long, appId: String) {
        val timeType = "formSubmissionList"
        val key = getKeyForLastDownloadTime(timeType, appId)
        sharedPref.putLong(key, mills)
    }

    fun removeLastDownloadTimeForFormSubmissionList(appId: String) {
        val timeType = "formSubmissionList"
        val key = getKeyForLastDownloadTime(timeType, appId)
        sharedPref.removeKey(key)
    }

    fun getLastDownloadTimeForFormList(appId: String): Long {
        val timeType = "formList"
        val key = getKeyForLastDownloadTime(timeType, appId)
        return sharedPref.getLong(key)
    }

    fun putLastDownloadTimeForFormList(mills: Long, appId: String) {
        val timeType = "formList"
        val key = getKeyForLastDownloadTime(timeType, appId)
        sharedPref.putLong(key, mills)
    }

    fun removeLastDownloadTimeForFormList(appId: String) {
        val timeType = "formList"
        val key = getKeyForLastDownloadTime(timeType, appId)
        sharedPref.removeKey(key)
    }

    /**
     * Global time with no app id, e.g. key "incremental_ENTITY_DOWNLOAD".
     */
    fun getLastDownloadTime(type: SyncType): Long {
        val key = getKeyForLastDownloadTime(type.name)
        return sharedPref.getLong(key)
    }

    fun putLastDownloadTime(mills: Long, type: SyncType) {
        val key = getKeyForLastDownloadTime(type.name)
        sharedPref.putLong(key, mills)
    }

    /**
     * Passes the hour window (24 by default) and the stored ENTITY_DOWNLOAD time to TimeUtils, and
     * returns its answer.
     */
    fun shouldDownloadEntities(noOfHour: Int = 24) =
        TimeUtils.isTimestampMoreOlderThan(noOfHour, getLastDownloadTime(SyncType.ENTITY_DOWNLOAD))
}
