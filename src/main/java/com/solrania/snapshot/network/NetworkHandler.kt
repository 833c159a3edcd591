/*
 * Contract for mapping network exceptions, HTTP error codes and login failure text to string
 * resource ids.
 */
package com.solrania.snapshot.network

import okhttp3.ResponseBody

interface NetworkHandler {
    fun handleNetworkException(t: Throwable): Int
    fun handleApiError(responseCode: Int, responseBody: ResponseBody): Int
    fun getLocalizedAuthFailureMessage(message: String): Int
}
