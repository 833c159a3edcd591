/*
 * Declares the Elasticsearch bulk upload: a POST of an NDJSON body to the index-specific _bulk
 * path. The response body is ignored.
 */
package com.solrania.logging

import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface ESLogApiService {
    @POST("/{indexName}/_bulk")
    fun sendLogData(@Header("Content-Type") type: String, @Path("indexName") indexName: String, @Body body: RequestBody): Single<Response<Void>>
}
