/*
 * Base view model that exposes LiveData for network errors, progress-dialog visibility and toast
 * text. It holds one CompositeDisposable for Rx subscriptions, cleared in onCleared so they do not
 * outlive the view model.
 */
package com.solrania.snapshot.view

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.solrania.snapshot.network.ErrorResponse
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

abstract class BaseViewModel : ViewModel() {
    protected val errorResponse = MutableLiveData<ErrorResponse>()
    val showProgressDialogLiveData : MutableLiveData<Boolean>
    protected val showToastLiveData: MutableLiveData<String>
    val disposables = CompositeDisposable()

    init {
        showProgressDialogLiveData = MutableLiveData()
        showToastLiveData = MutableLiveData()
    }

    fun observeNetworkError(): MutableLiveData<ErrorResponse> {
        return errorResponse
    }


    fun observeProgressDialogLiveData(): LiveData<Boolean> {
        return showProgressDialogLiveData
    }

    fun observeToastLiveData(): MutableLiveData<String> {
        return showToastLiveData
    }

    /**
     * clear() disposes every held subscription but leaves the composite usable, unlike dispose().
     */
    override fun onCleared() {
        super.onCleared()
        disposables.clear()
        Timber.i("onCleared")
    }
}
