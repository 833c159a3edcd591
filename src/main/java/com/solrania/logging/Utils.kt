/*
 * Provides shared helpers for the logging code: JSON validation, the HTTP client used for log
 * uploads, the device's Wi-Fi IP address and a date-stamped index name.
 */
package com.solrania.logging

import android.content.Context
import android.net.wifi.WifiManager
import android.text.format.Formatter
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object Utils {
    /**
     * Check whether the data is valid json.
     *
     */
    fun isValidJson(json: String): Boolean {
        // Only JSON objects pass, so a top-level array such as "[1]" throws JSONException and
        // returns false.
        return try {
            JSONObject(json)
            true
        } catch (ex: JSONException) {
            false
        }
    }

    /***
     * Method to create the Log OkHttpClient client.
     *
     */
    fun getLogHTTPClient(): OkHttpClient {
        val logging = HttpLoggingInterceptor()

        // The second setLevel overwrites the first, which leaves BODY in effect, and BODY also
        // logs headers. Outside debuggable builds the interceptor keeps its default level.
        if (ESLog.isDebuggable()) {
            logging.setLevel(HttpLoggingInterceptor.Level.HEADERS)
            logging.setLevel(HttpLoggingInterceptor.Level.BODY)
        } // Headers and body

        // Read, connect and write timeouts are each 120 seconds.
        val client = OkHttpClient.Builder()
                .readTimeout(120, TimeUnit.SECONDS)
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .addInterceptor { chain ->
                    val request = chain.request().newBuilder().build()
                    val response = chain.proceed(request)
                    response.cacheResponse()
                    response
                }

        // The logging interceptor is added after the pass-through one, so it sees each request
        // after that interceptor has handled it.
        client.addInterceptor(logging)

        return client.build()
    }

    fun getDeviceIPAddress(context: Context): String {

        val wm = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wm.connectionInfo
        // Converts the integer Wi-Fi address into dotted IPv4 text and looks only at the Wi-Fi
        // connection.
        return  Formatter.formatIpAddress(wifiInfo.ipAddress)
    }

    fun generateIndexName(): String{
        // The pattern uses the default locale and changes every calendar day, so one index name
        // covers all logs from a single day: the prefix, a hyphen, then the date as
        // year.month.day.
        val sdf = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
        val currentDateAndTime: String = sdf.format(Date())
        return ESLog.INDEX_NAME+"-"+currentDateAndTime
    }
}
