/*
 * Base for repositories that turn Retrofit outcomes into NetworkResponse values on a
 * MutableLiveData, with one method per outcome: parsed success, transport failure, or HTTP error.
 * NetworkResponseCallback calls these methods. Every result goes through postValue, which can be
 * called from any thread and delivers the value on the main thread.
 */
package com.solrania.snapshot.network

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.network.NetworkResponse.STATUS.API_FAILURE
import com.solrania.snapshot.network.NetworkResponse.STATUS.NETWORK_EXCEPTION
import com.solrania.snapshot.network.NetworkResponse.STATUS.SUCCESS

import retrofit2.Response
import retrofit2.Retrofit

abstract class RemoteRepository {

    /**
     * Read from the application object when the repository is constructed; handleApiError builds
     * its error-body converter from it.
     */
    protected var retrofit: Retrofit = MyApplication.get().retrofit

    fun <T> handleApiSuccess(response: Response<JsonObject>, data: MutableLiveData<NetworkResponse<T>>, tClass: Class<T>) {
        // The JSON body is turned back into text and parsed into tClass. A null body becomes the
        // text "null", which Gson parses to a null value that is still posted as SUCCESS.
        val apiResponse = Gson().fromJson(response.body().toString(), tClass)
        data.postValue(NetworkResponse(apiResponse, null, SUCCESS))
    }

    fun <T> handleNetworkFailure(t: Throwable, data: MutableLiveData<NetworkResponse<T>>) {
        val errorResult = DefaultNetworkHandler().handleNetworkException(t)
        val errorResponse = ErrorResponse(errorResult)
        data.postValue(NetworkResponse(null, errorResponse, NETWORK_EXCEPTION))
    }

    fun <T> handleApiError(
        response: Response<JsonObject>,
        data: MutableLiveData<NetworkResponse<T>>,
        tClass: Class<T>
    ) {
        var solraniaErrorMessage = ""
        val statusCode: Int = response.code()
        val handler = DefaultNetworkHandler()
        // The same errorBody is passed to the handler here and read again by the converter below.
        val errorResult = handler.handleApiError(statusCode, response.errorBody())
        // The error body is converted to ApiResponse to read the code and message.
        val converter = retrofit.responseBodyConverter<Any>(ApiResponse::class.java, arrayOfNulls(0))
        var solraniaErrorCode = ""
        // If conversion throws for any reason, code and message stay empty strings and the error
        // is still posted with its status code.
        try {
            val error = converter.convert(response.errorBody()) as ApiResponse
            solraniaErrorCode = error.code
            solraniaErrorMessage = error.message
        } catch (e: Exception) {
            // Just catch the error and don't do anything.
        }
        val errorResponse =
            ErrorResponse(errorResult, statusCode, solraniaErrorCode, solraniaErrorMessage)
        data.postValue(NetworkResponse(null, errorResponse, API_FAILURE))
    }
}
