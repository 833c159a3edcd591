/*
 * Bridges RxBus AuthFailureException events into LiveData for observers such as BaseFragment. The
 * subscription starts in init and is disposed when the view model is cleared.
 */
package com.solrania.snapshot.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.solrania.snapshot.worker.RxBus
import com.solrania.snapshot.worker.RxEvent
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

class CommonViewModel : ViewModel() {
    private val disposables = CompositeDisposable()
    private val authFailureLiveData: MutableLiveData<RxEvent.AuthFailureException> = MutableLiveData()

    init {
        // postValue can be called from a background thread if the bus emits off the main thread.
        // Several events posted before the main thread runs are merged, so only the last one
        // reaches observers.
        disposables.add(
            RxBus.listen(RxEvent.AuthFailureException::class.java)
                .subscribe { authFailureLiveData.postValue(it) }
        )
    }

    fun observeAuthException(): MutableLiveData<RxEvent.AuthFailureException> {
        return authFailureLiveData
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
        Timber.i("onCleared")
    }
}
