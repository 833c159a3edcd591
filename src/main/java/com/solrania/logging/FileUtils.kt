/*
 * Manages the log files under filesDir/_logs and keeps the current file name in private
 * SharedPreferences. The file name is read and saved here, and size checks drive rotation in
 * ESLog.prepareLog.
 */
package com.solrania.logging

import android.content.Context
import android.content.SharedPreferences
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FileUtils {

    fun createFile(context: Context, fileName: String): File {
        var logDir = File(context.filesDir, Constants.LOG_DIRECTORY_NAME)
        if (!logDir.exists())
            logDir.mkdirs()

        return File(logDir, fileName)
    }


    fun writeLogsToFile(file: File, log: String) {
        // Opens in append mode, so entries accumulate across calls.
        val writer = FileWriter(file, true)
        // Each entry is preceded by a bulk action line, which keeps the file a ready-made body for
        // the _bulk endpoint.
        writer.append("{\"index\" : { } }\r\n")
        writer.append(log)
        writer.append("\r\n")
        writer.flush()
        writer.close()
    }

    fun isFileExistsLimit(file: File, fileLimit: Int): Boolean {
        // Bytes are divided by 1024 as a double, so 25600 bytes equals 25.0 and is not over a
        // limit of 25.
        return (file.length().toDouble() / 1024) > fileLimit
    }

    private fun getSharedPref(context: Context): SharedPreferences {
        return context.getSharedPreferences(Constants.LOG_PREF_NAME, Context.MODE_PRIVATE)
    }

    fun saveLogFileName(context: Context, fileName: String) {
        getSharedPref(context).edit().apply {
            putString(Constants.LOG_FILE_NAME_KEY, fileName)
            // apply() writes to disk asynchronously but updates the in-memory value at once, so
            // the next getLogFileNamePref sees the new name.
            apply()
        }
    }

    fun getLogFileNamePref(context: Context): String? {
        return getSharedPref(context).getString(Constants.LOG_FILE_NAME_KEY, "")
    }

    /**
     * Names carry the local date and time to the second, plus the .log extension.
     */
    fun generateFileName() = SimpleDateFormat(Constants.LOG_FILE_NAME_FORMAT, Locale.getDefault()).format(Date()) + ".${Constants.LOG_FILE_EXTENSION}"

    fun deleteFile(filePath: String?) {
        // A null or empty path is ignored, and the result of delete is not checked.
        if (!filePath.isNullOrEmpty()) {
            File(filePath).delete()
        }
    }
}
