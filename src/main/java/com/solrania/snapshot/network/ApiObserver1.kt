/*
 * Routes statuses the same way as ApiObserver, but forwards each observed NetworkResponse to a
 * listener of ApiObserver's ChangeListener type. SUCCESS goes to onSuccess and NETWORK_EXCEPTION
 * to onNetworkFailure. All other statuses, including null, go to onException. The listener is
 * fixed by the constructor, and the observer keeps no other state.
 */
package com.solrania.snapshot.network

import androidx.lifecycle.Observer

/**
 * Helper class which returns the LiveData results back to view.
 */
class ApiObserver1<T> : Observer<NetworkResponse<T>> {
    private var changeListener: ApiObserver.ChangeListener<T>? = null

    /**
     * Declares the same three callbacks as ApiObserver.ChangeListener, but types both error
     * callbacks with T rather than ErrorResponse.
     */
    interface ChangeListen<T> {
        fun onSuccess(response: T)

        fun onNetworkFailure(errorResponse: T)

        fun onException(errorResponse: T)
    }

    constructor(changeListener: ApiObserver.ChangeListener<T>) {
        this.changeListener = changeListener
    }

    override fun onChanged(t: NetworkResponse<T>) {
        if (t == null) return
        when (t.status) {
            NetworkResponse.STATUS.SUCCESS -> changeListener!!.onSuccess(t.response as T)
            NetworkResponse.STATUS.NETWORK_EXCEPTION -> changeListener!!.onNetworkFailure(t.errorResponse)
            NetworkResponse.STATUS.API_FAILURE -> changeListener!!.onException(t.errorResponse)
            NetworkResponse.STATUS.ERROR -> changeListener!!.onException(t.errorResponse)
            NetworkResponse.STATUS.INTERNAL_EXCEPTION -> changeListener!!.onException(t.errorResponse)
            else -> changeListener!!.onException(t.errorResponse)
        }
    }
}
