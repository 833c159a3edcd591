/*
 * Turns network failures into Android string resource ids for display. handleNetworkException
 * classifies a thrown exception, and handleApiError classifies an HTTP status code. For 401 only,
 * handleApiError also reads the error body and chooses between two login messages through
 * getLocalizedAuthFailureMessage. Failures in parsing and logging are caught, and a default
 * message is returned instead.
 */
package com.solrania.snapshot.network

import com.google.gson.stream.MalformedJsonException
import com.solrania.snapshot.R
import com.solrania.snapshot.common.NetworkLogger

import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLException

import okhttp3.ResponseBody

import org.json.JSONObject

class DefaultNetworkHandler : NetworkHandler {
    override fun handleNetworkException(t: Throwable): Int {
        var failureMessage: Int = R.string.net_error_msg
        try {
            // The connection-level types must be tested before IOException because all five are
            // IOException subclasses and would otherwise get the server-resubmit message.
            when (t) {
                is SocketTimeoutException,
                is SocketException,
                is ConnectException,
                is UnknownHostException,
                is SSLException -> failureMessage = R.string.net_error_msg
                is IllegalStateException,
                is MalformedJsonException,
                is IOException -> failureMessage = R.string.system_error_server_resubmit
                else -> failureMessage = R.string.system_error_server_resubmit
            }
            // Logging sits inside the same try, so a logging failure is swallowed and the message
            // already chosen is still returned.
            NetworkLogger.log(NetworkLogger.LogLevel.ERROR, "handleThrowableOnFailure",
                    "ResponseType=RESET_PASSWORD," +
                            "throwable=${t.javaClass.name}," +
                            "msg=$failureMessage")
        } catch (e: Exception) {
        }
        return failureMessage
    }

    override fun handleApiError(responseCode: Int, responseBody: ResponseBody): Int {
        return when (responseCode) {
            HttpURLConnection.HTTP_INTERNAL_ERROR -> R.string.did_not_receive_correct_response
            HttpURLConnection.HTTP_UNAVAILABLE -> R.string.service_is_down
            HttpURLConnection.HTTP_GATEWAY_TIMEOUT,
            HttpURLConnection.HTTP_BAD_GATEWAY,
            HttpURLConnection.HTTP_CLIENT_TIMEOUT -> R.string.net_error_msg
            HttpURLConnection.HTTP_BAD_REQUEST,
            HttpURLConnection.HTTP_NOT_FOUND -> R.string.bad_request
            // Any failure here falls back to the session-expired message. This includes a body
            // that is not JSON and a body with no "ms" key, since JSONObject.get throws for a
            // missing key.
            HttpURLConnection.HTTP_UNAUTHORIZED -> {
                try {
                    // string() reads the whole body, and OkHttp allows a body to be read only
                    // once.
                    val errorObject = JSONObject(responseBody.string())
                    val msg = errorObject.get("ms").toString()
                    if (msg.isNotEmpty()) {
                        return getLocalizedAuthFailureMessage(msg)
                    } else {
                        return R.string.login_session_has_expired
                    }
                } catch (ex: Exception) {
                    return R.string.login_session_has_expired
                }
            }
            498 -> R.string.duplicate_request
            else -> R.string.system_error_server_resubmit
        }
    }

    override fun getLocalizedAuthFailureMessage(message: String): Int {
        // The match ignores case and needs all three substrings. For example, "Invalid user name
        // or password" gives username_password_incorrect, while "Invalid password" lacks "name"
        // and gives login_session_has_expired.
        return if (message.toLowerCase().contains("name")
                && message.toLowerCase().contains("invalid")
                && message.toLowerCase().contains("password"))
            R.string.username_password_incorrect
        else
            R.string.login_session_has_expired
    }


}
