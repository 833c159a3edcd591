/*
 * Turns log calls into JSON entries and appends them to a rotating file in app storage. It also
 * builds the Retrofit service used to upload that file. init must run first, because building an
 * entry reads the context and the app and device fields with !!, and getRetrofit needs baseUrl.
 * Each v/i/w/d/e call builds a JSON entry in generateLogMessage, and prepareLog then appends it.
 * log() appends prebuilt JSON instead. When the current file grows past the size limit, its path
 * goes to LogWorker.createLogWorker and writing moves on to a newly named file.
 */
package com.solrania.logging

import android.content.Context
import com.google.gson.Gson
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.io.File
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ESLog {

    companion object {
        /**
         * Throws NullPointerException until init has stored a context, so every logging path fails
         * if init was skipped.
         */
        @JvmStatic
        fun getAppContext(): Context {
           return appContext!!
        }

        lateinit var INDEX_NAME: String
        private var applicationName: String? = null
        private var appContext: Context? = null
        private var versionName: String? = null
        private var versionCode: String? = null
        private var deviceVersion: String? = null
        private lateinit var baseUrl: String
        private var debugBuild: Boolean = false

        /**
         * Every argument is kept in companion fields for the life of the process. Calling init
         * again overwrites all of them.
         */
        fun init(applicationName: String, versionName: String, versionCode: String, deviceVersion: String, baseUrl: String, indexName: String, context: Context) {
            appContext = context
            Companion.applicationName = applicationName
            Companion.versionName = versionName
            Companion.versionCode = versionCode
            Companion.deviceVersion = deviceVersion
            Companion.baseUrl = baseUrl
            Companion.INDEX_NAME = indexName
        }

        /**
         * A new Retrofit instance is built on each call. Reading the lateinit baseUrl before init
         * throws UninitializedPropertyAccessException.
         */
        fun getRetrofit(): ESLogApiService {
            val retrofit = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
            return retrofit.baseUrl(baseUrl).client(Utils.getLogHTTPClient()).build().create(ESLogApiService::class.java)
        }

        fun setDebuggable(enableDebug: Boolean) {
            debugBuild = enableDebug
        }

        fun isDebuggable(): Boolean {
            return debugBuild
        }

        /**
         * When false, prepareLog drops every entry, including prebuilt JSON passed to log().
         * Nothing is buffered for later.
         */
        private var enableLogFlag: Boolean = true


        /**
         *  Initialize the log flag. use {"true","false"}.
         */
        fun isLoggable(enableLog: Boolean) {
            enableLogFlag = enableLog
        }

        fun v(tag: String?, message: String) {
            prepareLog(generateLogMessage(SolraniaLog.VERBOSE.value, tag, message, null))
        }

        fun v(tag: String?, message: String, userId: String?) {
            prepareLog(generateLogMessage(SolraniaLog.VERBOSE.value, tag, message, userId))
        }

        fun i(tag: String?, message: String) {
            prepareLog(generateLogMessage(SolraniaLog.INFO.value, tag, message, null))
        }

        fun i(tag: String?, message: String, userId: String?) {
            prepareLog(generateLogMessage(SolraniaLog.INFO.value, tag, message, userId))
        }


        fun w(tag: String?, message: String) {
            prepareLog(generateLogMessage(SolraniaLog.WARN.value, tag, message, null))
        }

        fun w(tag: String?, message: String, userId: String?) {
            prepareLog(generateLogMessage(SolraniaLog.WARN.value, tag, message, userId))
        }

        fun d(tag: String?, message: String) {
            prepareLog(generateLogMessage(SolraniaLog.DEBUG.value, tag, message, null))
        }

        fun d(tag: String?, message: String, userId: String?) {
            prepareLog(generateLogMessage(SolraniaLog.DEBUG.value, tag, message, userId))
        }

        fun e(tag: String?, message: String) {
            prepareLog(generateLogMessage(SolraniaLog.ERROR.value, tag, message, null))
        }

        fun e(tag: String?, message: String, userId: String?) {
            prepareLog(generateLogMessage(SolraniaLog.ERROR.value, tag, message, userId))
        }

        /**
         * Below function allows to log prebuilt json string in to file.
         * @param logMsg - prebuilt json string
         */
        fun log(logMsg: String) {
            // Input that Utils.isValidJson rejects is dropped without notice. Accepted input is
            // written as is, with no timestamp or device info added.
            if (Utils.isValidJson(logMsg))
                prepareLog(logMsg)
        }

        private fun prepareLog(logMessage: String) {
            if (!enableLogFlag)
                return

            // The preference defaults to "", so on first use the name is blank. A fresh name is
            // then generated and stored, and later calls reuse it.
            var fileName: String? = FileUtils.getLogFileNamePref(getAppContext())
            if (fileName != null && fileName.isBlank()) {
                fileName = FileUtils.generateFileName()
                FileUtils.saveLogFileName(getAppContext(), fileName)
            }

            var file: File? = null
            if (fileName != null)
                // createFile only makes the folder. The file itself comes into being on the first
                // append in writeLogsToFile.
                file = FileUtils.createFile(getAppContext(), fileName)

            // The check runs before the new entry is written, so a file can end up somewhat over
            // the limit. With a 25 KB limit, a file of 25601 bytes gives 25.001 > 25 and triggers
            // rotation. The old path is handed off and later entries go to a newly named file.
            if (file != null && FileUtils.isFileExistsLimit(file, Constants.FILE_SIZE_LIMIT_KB)) {
                LogWorker.createLogWorker(file.absolutePath)
                val newFileName = FileUtils.generateFileName()
                FileUtils.saveLogFileName(getAppContext(), newFileName)
                file = FileUtils.createFile(getAppContext(), newFileName)
            }

            if (file != null)
                FileUtils.writeLogsToFile(file, logMessage)
        }


        private fun generateLogMessage(priority: Int, tag: String?, message: String, userId: String?): String {
            val ipAddress = Utils.getDeviceIPAddress(getAppContext())
            // Each entry carries the device IP address, which is looked up again on every call.
            val deviceInfoFormat = LoggerVO.DeviceInfoFormat(applicationName!!, versionName!!, versionCode!!, deviceVersion!!, ipAddress)

            val logLevel = getLogLevel(priority)
            val loggerVO = LoggerVO(deviceInfoFormat, userId, logLevel, tag, message)
            val jsonStr = Gson().toJson(loggerVO)
            // The timestamp is spliced in after Gson serialises the entry, so it appears as the
            // first field of the object.
            return addTimestamp(jsonStr)
        }

        private fun addTimestamp(str: String): String {
            val temp = "\"@timestamp\":\"" + System.currentTimeMillis() + "\", "
            // The new field goes right after the opening brace. For example, {"a":1} with time
            // 12345 becomes {"@timestamp":"12345", "a":1}. The input must therefore be a non-empty
            // JSON object.
            return str.substring(0, 1) + temp + str.substring(1)
        }

        /**
         * Helper function perform log level generation.
         */
        private fun getLogLevel(priority: Int): String {
            // Any priority that matches none of the four values is labelled DEBUG.
            return when {
                priority == SolraniaLog.INFO.value -> SolraniaLog.INFO.name
                priority == SolraniaLog.WARN.value -> SolraniaLog.WARN.name
                priority == SolraniaLog.VERBOSE.value -> SolraniaLog.VERBOSE.name
                priority == SolraniaLog.ERROR.value -> SolraniaLog.ERROR.name
                else -> SolraniaLog.DEBUG.name
            }
        }


    }
}
