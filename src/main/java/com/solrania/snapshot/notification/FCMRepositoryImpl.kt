/*
 * Stores a new messaging token and, when a user id and an app id are already saved, posts it
 * through sendFCMToken with the saved "auth" value; the outcome is only logged.
 */
package com.solrania.snapshot.notification

import com.solrania.logging.ESLog
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.network.RestAPIService

import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class FCMRepositoryImpl : FCMRepository {

    private val TAG = FCMRepositoryImpl::class.java.canonicalName
    private val sharedPref = MyApplication.get().sharedPref
    private val retrofit = MyApplication.get().mapiRetrofit

    override fun registerFCMToken(token: String) {

        // The token is saved before the checks, so it is kept even when registration is skipped.
        sharedPref.putString("firbase_token", token)
        if (sharedPref.getString("uid").isEmpty()) return

        if (sharedPref.getString("appId").isEmpty()) return

        // The app name in the body is always "snapshot".
        val fcmToken = FCMTokenModel("snapshot", sharedPref.getString("uid"), token)
        retrofit.create(RestAPIService::class.java)
                .sendFCMToken(sharedPref.getString("auth"), fcmToken)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                    Timber.i("Firebase token registered")
                }, {
                    Timber.i("Firebase registration token failed")
                    ESLog.e(TAG, "registerFCMToken() ${it.localizedMessage}")

                })
    }
}
