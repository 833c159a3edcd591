/*
 * Sends feedback by handing the text to the injected repository and returning its Single
 * unchanged, so threading and error handling are left to the repository and the subscriber.
 */
package com.solrania.snapshot.feedback.domain

import com.solrania.snapshot.feedback.respository.FeedbackRepository

import io.reactivex.Single

import okhttp3.ResponseBody

import retrofit2.Response

class FeedbackInteractorImpl(private val feedbackRepository: FeedbackRepository) : FeedbackInteractor {
    override fun feedback(text: String): Single<Response<ResponseBody>> {
        return feedbackRepository.sendFeedback(text)
    }
}
