/*
 * Abstracts the upload of an NDJSON log batch, returning the HTTP response.
 */
package com.solrania.logging

import io.reactivex.Single
import retrofit2.Response

interface LogRepository {
    fun uploadLogData(ndJsonStr: String): Single<Response<Void>>
}
