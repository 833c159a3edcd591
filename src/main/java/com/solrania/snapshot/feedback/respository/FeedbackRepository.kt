/*
 * Contract for sending feedback text, returning the raw response in a Single so callers can
 * inspect status and body themselves.
 */
package com.solrania.snapshot.feedback.respository

import io.reactivex.Single

import okhttp3.ResponseBody

import retrofit2.Response

interface FeedbackRepository {
    fun sendFeedback(text: String): Single<Response<ResponseBody>>
}
