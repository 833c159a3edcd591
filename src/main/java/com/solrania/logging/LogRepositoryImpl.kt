/*
 * Uploads an NDJSON batch as a UTF-8 body to the index named by Utils.generateIndexName. The
 * Retrofit service is created when the object is constructed, so ESLog.init must run before that.
 */
package com.solrania.logging

import io.reactivex.Single
import java.nio.charset.StandardCharsets
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Response

/*
    LogRepository Implementation
 */
internal class LogRepositoryImpl : LogRepository {
    private val logRetrofit = ESLog.getRetrofit()

    override fun uploadLogData(ndJsonStr: String): Single<Response<Void>> {
        val requestBody = RequestBody.create(MediaType.parse(Constants.CONTENT_ND_JSON_TYPE), ndJsonStr.toByteArray(StandardCharsets.UTF_8))
        var indexName = Utils.generateIndexName()
        return logRetrofit.sendLogData(Constants.CONTENT_ND_JSON_TYPE, indexName, requestBody)
    }
}
