/*
 * Answers every OkHttp request with a JSON file from the app's assets and never calls
 * chain.proceed, so no request reaches the network. intercept builds the asset path from the URL's
 * last path segment through getFileName, loads the file with readJSONFromAsset and wraps the text
 * in a 200 response.
 */
package com.solrania.snapshot.network

import android.content.Context

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody

import timber.log.Timber

class SnapshotInterceptor(private val mContext: Context) : Interceptor {


    companion object {
        private var FILE_EXTENSION = ".json"
        private var MOCK_DIRECTORY = "mockdata/"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val methodType = chain.request().method()

        val methodName = methodType.toLowerCase()

        // Serves the mock JSON asset named after the last path segment
        val responseString = readJSONFromAsset(getFileName(chain))
        // A missing or unreadable asset gives null, which orEmpty turns into an empty body still
        // reported as code 200. The JSON text also serves as the status message.
        return Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_0)
                .addHeader("content-type", "application/json")
                .body(ResponseBody.create(MediaType.parse("application/json"), responseString.orEmpty().toByteArray()))
                .code(200).message(responseString.orEmpty())
                .build();

    }

    private fun readJSONFromAsset(fileName: String): String? {

        // Any failure, including a missing file, is logged and mapped to null instead of being
        // thrown into the OkHttp chain.
        return try {
            mContext.assets.open(fileName).bufferedReader().use {
                it.readText()
            }
        } catch (e: Exception) {
            Timber.e("Exception while reading file = ${e.localizedMessage}")
            e.printStackTrace()
            null
        }
    }

    private fun getFileName(chain: Interceptor.Chain): String {

        // For /api/app1/tasks/search, this gives mockdata/search.json.
        val lastSegment = chain.request().url().pathSegments().get(chain.request().url().pathSegments().size - 1);
        return MOCK_DIRECTORY + lastSegment + FILE_EXTENSION
    }
}
