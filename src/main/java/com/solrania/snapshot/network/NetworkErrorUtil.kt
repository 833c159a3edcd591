/*
 * Converts failures from Retrofit calls into ErrorResponse objects. handleError sorts a thrown
 * exception by type and sends HttpException on to handleApiError. handleResponseError does the
 * same body work for a response body and code the caller already holds. Both body paths take the
 * message id from DefaultNetworkHandler, then decode the body into ApiResponse with the
 * application's Retrofit converter and copy its code, message and first validation detail.
 */
package com.solrania.snapshot.network

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.solrania.logging.ESLog
import com.solrania.snapshot.R
import com.solrania.snapshot.app.MyApplication

import java.io.IOException
import java.net.ConnectException
import java.net.MalformedURLException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLException

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Converter
import retrofit2.Retrofit

import timber.log.Timber

object NetworkErrorUtil {
    private val TAG = NetworkErrorUtil::class.java.canonicalName
    /**
     * This is read when the object is first used, so MyApplication must already hold its Retrofit
     * instance by then. That instance's converter decides how error bodies map to ApiResponse.
     */
    private val retrofit: Retrofit = MyApplication.get().retrofit

    fun handleError(error: Throwable): ErrorResponse {
        ESLog.e(TAG, "handleError() " + error.localizedMessage)
        // The first branch must come before the IOException test, because its types are
        // IOException subclasses and would otherwise get the server-resubmit message.
        return when (error) {
            is SocketTimeoutException, is SocketException, is ConnectException,
                is UnknownHostException, is SSLException -> ErrorResponse(R.string.net_error_msg)
            is IllegalStateException, is IOException,
                is MalformedURLException -> ErrorResponse(R.string.system_error_server_resubmit)
            is HttpException -> handleApiError(error)
            else -> ErrorResponse(R.string.system_error_server_resubmit)
        }
    }

    private fun handleApiError(error: HttpException): ErrorResponse {
        lateinit var errorResponse: ErrorResponse
        try {
            val code = error.response().code()
            val handler = DefaultNetworkHandler()
            // The message id depends on the status code alone, except for 401, where
            // DefaultNetworkHandler also reads this body.
            errorResponse = ErrorResponse(handler.handleApiError(code, error.response().errorBody()))
            errorResponse.responseCode = code

            // Passing an empty annotation array asks Retrofit for the converter registered for
            // ApiResponse with no extra qualifiers.
            val converter: Converter<ResponseBody?, ApiResponse?> =
                    retrofit.responseBodyConverter(ApiResponse::class.java, arrayOfNulls<Annotation>(0))
            // These start as empty strings, so a body that cannot be decoded leaves code and
            // message empty rather than null. They can still become null if the decoded body lacks
            // them.
            var apiErrorCode: String? = ""
            var apiErrorMessage: String? = ""
            var errorDetailsMessage = ""
            try {
                val apiResponse = converter.convert(error.response().errorBody())
                apiErrorCode = apiResponse!!.code
                apiErrorMessage = apiResponse.message
                // Only the first key the details iterator yields, and the first entry of its
                // array, are used. For example, message "Validation failed" with details
                // {"email":["is required"]} gives "Validation failed. is required.", and an empty
                // message gives "is required.".
                if (null != apiResponse.details) {
                    val formValidationObject = JSONObject(apiResponse.details.toString())
                    val iterator = formValidationObject.keys()
                    if (iterator.hasNext()) {
                        val array = formValidationObject.getJSONArray(iterator.next())
                        if (array.length() > 0) {
                            errorDetailsMessage = if (apiErrorMessage != null && apiErrorMessage.isNotEmpty())
                                "$apiErrorMessage. ${array.get(0)}."
                            else
                                (array.get(0) as String?) + "."
                        }
                    }
                }
            } catch (e: Exception) {
                // Unparsable error body: keep whatever was read so far
            }
            // These are copied after the inner try, so values read before a parse failure are
            // kept, such as code and message when details is malformed.
            errorResponse.apiErrorCode = apiErrorCode
            errorResponse.apiErrorMessage = apiErrorMessage
            errorResponse.errorDetailsMessage = errorDetailsMessage
        } catch (e: Exception) {
            // Failures outside the inner parsing are logged here and not rethrown.
            Timber.e(e)
            ESLog.e(TAG, "handleApiError() " + e.localizedMessage)
        }
        return errorResponse
    }

    /**
     * Method to parse/convert response body to error response
     *
     * @param responseBody
     * @param responseCode
     */
    fun handleResponseError(responseBody: ResponseBody, responseCode: Int): ErrorResponse {
        // Follows the same flow as handleApiError, but for a response body and code the caller
        // already holds rather than ones wrapped in an HttpException.
        lateinit var errorResponse: ErrorResponse
        try {
            val handler = DefaultNetworkHandler()
            errorResponse = ErrorResponse(handler.handleApiError(responseCode, responseBody))
            errorResponse.responseCode = responseCode

            val converter: Converter<ResponseBody?, ApiResponse?> =
                    retrofit.responseBodyConverter(ApiResponse::class.java, arrayOfNulls<Annotation>(0))
            var apiErrorCode: String? = ""
            var apiErrorMessage: String? = ""
            var errorDetailsMessage = ""
            try {
                val apiResponse = converter.convert(responseBody)
                apiErrorCode = apiResponse!!.code
                apiErrorMessage = apiResponse.message
                if (null != apiResponse.details) {
                    val formValidationObject = JSONObject(apiResponse.details.toString())
                    val iterator = formValidationObject.keys()
                    if (iterator.hasNext()) {
                        val array = formValidationObject.getJSONArray(iterator.next())
                        if (array.length() > 0) {
                            errorDetailsMessage = if (apiErrorMessage != null && apiErrorMessage.isNotEmpty())
                                "$apiErrorMessage. ${array.get(0)}."
                            else
                                (array.get(0) as String?) + "."
                        }
                    }
                }
            } catch (e: Exception) {
                // Unparsable error body: keep whatever was read so far
            }
            errorResponse.apiErrorCode = apiErrorCode
            errorResponse.apiErrorMessage = apiErrorMessage
            errorResponse.errorDetailsMessage = errorDetailsMessage
        } catch (e: Exception) {
            Timber.e(e)
            ESLog.e(TAG, "handleResponseError() " + e.localizedMessage)
        }
        return errorResponse
    }
}
