/*
 * Holds the list of app configurations shown by the picker. Stored configs are read through the
 * app config interactor on an IO thread and published to apps. A refresh fetches the list from the
 * server through the authentication interactor, saves a non-empty result and then reloads from
 * storage. That way the LiveData only ever carries what the local store holds. Read failures
 * publish an empty list, while fetch or save failures go to errorResponse, and every subscription
 * is tracked in disposables.
 */
package com.solrania.snapshot.app_config

import androidx.lifecycle.MutableLiveData

import com.solrania.snapshot.app_config.domain.AppConfigInteractor
import com.solrania.snapshot.app_config.domain.AppConfigInteractorImpl
import com.solrania.snapshot.app_config.repository.AppConfigRepository
import com.solrania.snapshot.authentication.domain.AuthenticationInteractor
import com.solrania.snapshot.authentication.domain.AuthenticationInteractorImpl
import com.solrania.snapshot.authentication.repository.LoginRepository
import com.solrania.snapshot.authentication.view.LoginActivity
import com.solrania.snapshot.common.AppConfigResponse
import com.solrania.snapshot.data.DbAppConfig
import com.solrania.snapshot.network.NetworkErrorUtil
import com.solrania.snapshot.view.BaseViewModel

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AppsViewModel : BaseViewModel() {
    internal val appConfigInteractor: AppConfigInteractor = AppConfigInteractorImpl(AppConfigRepository())
    /**
     * Reuses the remote login repository exposed by LoginActivity.get() instead of creating a new
     * one.
     */
    private val remoteLoginRepository: LoginRepository = LoginActivity.get().remoteLoginRepository
    private val authenticationInteractor: AuthenticationInteractor = AuthenticationInteractorImpl(remoteLoginRepository)
    private val apps = MutableLiveData<List<DbAppConfig>>()


    /**
     * The fragment observes this. Each emission is a whole list, never a change set.
     */
    fun observeApps(): MutableLiveData<List<DbAppConfig>> {
        return apps
    }

    fun initialize() {
        loadAppsFromLocal()
    }

    private fun loadAppsFromLocal() {
        disposables.add(appConfigInteractor.getAppConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    apps.postValue(it)
                }, {
                    // A failed local read shows an empty grid rather than an error.
                    apps.postValue(emptyList())
                })
        )
    }

    fun onRefreshClicked() {
        disposables.add(authenticationInteractor.fetchAppConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            saveAppConfig(it)
                        },
                        {
                            // Setting value directly is allowed here, because observeOn moves the
                            // error callback to the main thread.
                            errorResponse.value = NetworkErrorUtil.handleError(it)
                        })
        )
    }

    private fun saveAppConfig(appConfigResponse: List<AppConfigResponse>?) {
        // A null or empty response is ignored. The stored list stays as it is, and no reload
        // follows.
        if(!appConfigResponse.isNullOrEmpty()) {
            // fromAction wraps the blocking save. The later subscribeOn still moves the save onto
            // an IO thread, even though it comes after observeOn in the chain.
            disposables.add(Completable.fromAction {
                appConfigInteractor.saveAppConfig(appConfigResponse)
            }.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        // Reloading after the save publishes the stored list, so the grid shows
                        // what was saved.
                        loadAppsFromLocal()
                    }, {
                        errorResponse.value = NetworkErrorUtil.handleError(it)
                    })
            )
        }
    }

}
