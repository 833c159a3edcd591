/*
 * Holds the state for submitting feedback and sends the request through FeedbackInteractor.
 * submitFeedback raises the progress flag, runs the call on the io scheduler and delivers the
 * result on the main thread, so LiveData values can be set directly. A completed HTTP call,
 * successful or not, is posted to responseLiveData. A thrown error goes to the inherited
 * errorResponse holder instead. Both paths clear the progress flag, and the subscription is added
 * to disposables.
 */
package com.solrania.snapshot.feedback

import androidx.lifecycle.MutableLiveData
import com.solrania.snapshot.feedback.domain.FeedbackInteractor
import com.solrania.snapshot.feedback.domain.FeedbackInteractorImpl
import com.solrania.snapshot.feedback.respository.FeedbackRepositoryImpl
import com.solrania.snapshot.network.DefaultNetworkHandler
import com.solrania.snapshot.network.ErrorResponse
import com.solrania.snapshot.network.NetworkErrorUtil
import com.solrania.snapshot.network.NetworkResponse
import com.solrania.snapshot.view.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import retrofit2.Response

class FeedbackViewModel : BaseViewModel() {
    /**
     * The interactor and its repository are built directly here rather than passed in.
     */
    private val feedbackInteractor: FeedbackInteractor = FeedbackInteractorImpl(FeedbackRepositoryImpl())
    private val responseLiveData = MutableLiveData<NetworkResponse<ResponseBody>>()
    fun observeResponse(): MutableLiveData<NetworkResponse<ResponseBody>> {
        return responseLiveData
    }

    fun submitFeedback(text: String) {
        // Set on the calling thread before subscribing, so the progress dialog shows before any
        // result can arrive.
        showProgressDialogLiveData.value = true
        disposables.add(feedbackInteractor.feedback(text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Response<ResponseBody>> {
                    override fun accept(response: Response<ResponseBody>) {
                        if (response.isSuccessful) {
                            responseLiveData.value = NetworkResponse(response.body(), null, NetworkResponse.STATUS.SUCCESS)
                        } else {
                            // Non-2xx responses still reach this consumer. The status code and
                            // error body are turned into an ErrorResponse, and the code is stored
                            // on it so the fragment can check for 401.
                            val errorResponse = ErrorResponse(DefaultNetworkHandler().handleApiError(response.code(), response.errorBody()))
                            errorResponse.responseCode = response.code()
                            responseLiveData.value = NetworkResponse(null, errorResponse, NetworkResponse.STATUS.API_FAILURE)
                        }
                        showProgressDialogLiveData.value = false
                    }

                }, object : Consumer<Throwable> {
                    override fun accept(throwable: Throwable) {
                        // Exceptions end here rather than in responseLiveData, so observers of
                        // observeResponse never receive them.
                        errorResponse.value = NetworkErrorUtil.handleError(throwable)
                        showProgressDialogLiveData.value = false
                    }
                }))
    }


}
