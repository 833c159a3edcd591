/*
 * Asks LoginRepository whether the auth token is still valid and publishes the outcome as a
 * Boolean LiveData that ReportFragment observes. The request runs on the IO scheduler and its
 * result is set on the main thread. onCleared disposes any request still pending.
 */
package com.solrania.snapshot.report

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.solrania.snapshot.authentication.repository.LoginRepository
import com.solrania.snapshot.home.HomeActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ReportViewModel: ViewModel() {

    private val loginRepositoryImpl: LoginRepository = HomeActivity.get().remoteLoginRepository
    private val isSuccess = MutableLiveData<Boolean>()
    private val disposables = CompositeDisposable()
    val observeAuthInvalidation: LiveData<Boolean> = isSuccess
    fun checkAuthTokenValid(){
        disposables.add(loginRepositoryImpl.isAuthValid()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer {
                    // Only an unsuccessful response with code 401 gives false. For example, 200
                    // gives true and 500 gives true, and a failed request, handled by the second
                    // Consumer, also gives true.
                    if(it.isSuccessful){
                        isSuccess.value = true
                    }else{
                        isSuccess.value = it.code() != 401
                    }
                },
                        Consumer{
                            isSuccess.value = true
                        }))
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
