/*
 * Observes LiveData carrying NetworkResponse values and forwards each one to the single
 * ChangeListener passed to the constructor. SUCCESS goes to onSuccess with the payload, and
 * NETWORK_EXCEPTION goes to onNetworkFailure. Every other status goes to onException with the
 * attached ErrorResponse, and a null status falls through to the else branch.
 */
package com.solrania.snapshot.network

import androidx.lifecycle.Observer

/**
 * Helper class which returns the LiveData results back to view.
 */
class ApiObserver<T> : Observer<NetworkResponse<T>> {

    private var changeListener: ChangeListener<T>? = null

    interface ChangeListener<T> {
        fun onSuccess(response: T)

        fun onNetworkFailure(errorResponse: ErrorResponse?)

        fun onException(errorResponse: ErrorResponse?)
    }

    constructor(changeListener: ChangeListener<T>) {
        this.changeListener = changeListener
    }

    override fun onChanged(t: NetworkResponse<T>) {
        if (t == null) return
        when (t.status) {
            // The cast to T is not checked at runtime because of type erasure, so a payload of the
            // wrong type only fails where the listener uses it.
            NetworkResponse.STATUS.SUCCESS -> changeListener!!.onSuccess(t.response as T)
            NetworkResponse.STATUS.NETWORK_EXCEPTION -> changeListener!!.onNetworkFailure(t.errorResponse)
            NetworkResponse.STATUS.API_FAILURE -> changeListener!!.onException(t.errorResponse)
            NetworkResponse.STATUS.ERROR -> changeListener!!.onException(t.errorResponse)
            NetworkResponse.STATUS.INTERNAL_EXCEPTION -> changeListener!!.onException(t.errorResponse)
            else -> changeListener!!.onException(t.errorResponse)
        }
    }
}
