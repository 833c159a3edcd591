/*
 * Declares the one feedback call, which emits the raw HTTP response for the submitted text as a
 * single reactive result.
 */
package com.solrania.snapshot.feedback.domain

import io.reactivex.Single

import okhttp3.ResponseBody

import retrofit2.Response

interface FeedbackInteractor {
    fun feedback(text: String): Single<Response<ResponseBody>>
}
