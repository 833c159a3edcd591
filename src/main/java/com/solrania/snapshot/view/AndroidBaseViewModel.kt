/*
 * Base class for application-aware view models. Subclasses post errors, progress flags and toast
 * messages into its protected LiveData fields, and the UI observes them through the public
 * accessor methods. RxJava subscriptions that subclasses add to disposables are released in
 * onCleared.
 */
package com.solrania.snapshot.view

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.solrania.snapshot.network.ErrorResponse
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

abstract class AndroidBaseViewModel(application: Application) : AndroidViewModel(application) {
    protected val disposables = CompositeDisposable()
    protected val errorResponse: MutableLiveData<ErrorResponse> = MutableLiveData()

    /**
     * JvmName renames the generated getter so it does not clash on the JVM with the explicit
     * getShowProgressDialogLiveData function, which has the same signature.
     */
    @get:JvmName("showProgressDialogLiveDataProperty")
    val showProgressDialogLiveData = MutableLiveData<Boolean>()

    /** Function form of showProgressDialogLiveData, as FormListViewModel calls it. */
    fun getShowProgressDialogLiveData(): MutableLiveData<Boolean> = showProgressDialogLiveData

    protected val showToastLiveData = MutableLiveData<String>()
    protected val toastLiveData = MutableLiveData<LiveDataItem<String>>()

    /**
     * To give the network error to UI.
     */
    fun observeNetworkError(): MutableLiveData<ErrorResponse> = errorResponse

    /**
     * This accessor returns the read-only LiveData type, while getShowProgressDialogLiveData
     * exposes the same object as mutable.
     */
    fun observeProgressDialogLiveData(): LiveData<Boolean> = showProgressDialogLiveData

    fun observeToastLiveData(): MutableLiveData<String> = showToastLiveData

    fun observeToast(): MutableLiveData<LiveDataItem<String>> = toastLiveData

    override fun onCleared() {
        super.onCleared()
        // clear disposes every added subscription, and the container can still accept new ones.
        disposables.clear()
        Timber.i("onCleared")
    }
}
