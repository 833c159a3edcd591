/*
 * Wraps a LiveData, the target model class and a RemoteRepository into Retrofit callbacks that
 * receive raw JSON and pass each outcome to the repository. Transport failures go to
 * handleNetworkFailure, 2xx responses to handleApiSuccess and any other HTTP status to
 * handleApiError. The login variant differs only in saving the auth token from a successful
 * response first.
 */
package com.solrania.snapshot.network

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.solrania.snapshot.common.AuthUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NetworkResponseCallback<T>(
    private val data: MutableLiveData<NetworkResponse<T>>,
    private val tClass: Class<T>,
    private val remoteRepository: RemoteRepository
) {

    fun receiveCallback(): Callback<JsonObject> {
        return object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                remoteRepository.handleNetworkFailure(t, data)
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // isSuccessful covers status codes 200 to 299, so a 4xx or 5xx reply still arrives
                // in onResponse and is routed to handleApiError, never to onFailure.
                if (response.isSuccessful)
                    remoteRepository.handleApiSuccess(response, data, tClass)
                else
                    remoteRepository.handleApiError(response, data, tClass)
            }
        }
    }

    fun receiveLoginCallback(): Callback<JsonObject> {
        return object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                remoteRepository.handleNetworkFailure(t, data)
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    // The token is saved before handleApiSuccess posts the result, so the save has
                    // been done by the time observers are notified.
                    AuthUtils.saveAuthToken(response)
                    remoteRepository.handleApiSuccess(response, data, tClass)
                } else
                    remoteRepository.handleApiError(response, data, tClass)
            }
        }
    }
}
