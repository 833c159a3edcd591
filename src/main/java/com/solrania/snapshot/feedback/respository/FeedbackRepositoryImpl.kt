/*
 * Builds and sends the feedback request. The Retrofit instance and preference store are taken from
 * the application object when the repository is constructed, so that object must be ready first.
 * Each call reads the stored uid and auth values and wraps the uid with the text in a
 * FeedbackRequest. It then passes that request, the auth value and a fixed string to the feedback
 * endpoint of RestAPIService.
 */
package com.solrania.snapshot.feedback.respository

import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.feedback.model.FeedbackRequest
import com.solrania.snapshot.network.RestAPIService
import com.solrania.snapshot.repository.SharedPref

import io.reactivex.Single

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.Retrofit

class FeedbackRepositoryImpl : FeedbackRepository {
    /**
     * Captured once at construction; if the application later swaps its Retrofit instance, this
     * field still holds the old one.
     */
    private var retrofit: Retrofit = MyApplication.get().mapiRetrofit
    private var sharedPref: SharedPref = MyApplication.get().sharedPref

    override fun sendFeedback(text: String): Single<Response<ResponseBody>> {

        // A service proxy is created from Retrofit on every call, and uid and auth are read at
        // call time, so values stored after construction are still used.
        return retrofit.create(RestAPIService::class.java).feedback(
            FeedbackRequest(
                sharedPref.getString("uid"),
                text
            ),
            sharedPref.getString("auth"),"1.2.0"
        )
    }
}
