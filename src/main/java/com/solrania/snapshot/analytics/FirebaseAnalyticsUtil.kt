/*
 * Wraps one FirebaseAnalytics instance for the whole app. initialize must run before any other
 * method, because every method reads the lateinit field. MyApplication.onCreate calls it after
 * publishing the Dagger component that initialize reads. setUserProperties copies the login
 * details into user properties and then logs the standard login event.
 */
package com.solrania.snapshot.analytics

import android.app.Activity
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.authentication.model.LoginResponse

object FirebaseAnalyticsUtil {
    /**
     * Reading this before initialize has run throws UninitializedPropertyAccessException.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    fun initialize() {
        // MyApplication.get() throws if the application component has not been set yet.
        firebaseAnalytics = FirebaseAnalytics.getInstance(MyApplication.get().appContext)
    }

    fun setScreenEvent(activity: Activity?, screenName: String) {
        // A null activity means no screen is recorded.
        activity?.let {
            firebaseAnalytics.setCurrentScreen(it, screenName, null)
        }
    }

    fun logTaskActionEvent(action: String, taskType: String?) {
        val bundle = Bundle()
        // When taskType is null, the event is still logged, but with an empty bundle.
        taskType?.run { bundle.putString(AnalyticsEvent.TASK_TYPE_PARAM, this) }
        logEvent(action, bundle)
    }

    fun logEvent(eventName: String, bundle: Bundle) {
        firebaseAnalytics.logEvent(eventName, bundle)
    }

    fun setUserProperties(loginResponse: LoginResponse) {
        // Any exception is caught and ignored. Properties set before the failure stay set, and the
        // login event is skipped.
        try {
            firebaseAnalytics.setUserId(loginResponse.uid)
            firebaseAnalytics.setUserProperty(
                AnalyticsUserProperties.USER_ID,
                loginResponse.uid
            )
            firebaseAnalytics.setUserProperty(
                AnalyticsUserProperties.ROLE,
                AnalyticsUserProperties.getDisplayNameForRole(
                    loginResponse.userRole
                )
            )
            firebaseAnalytics.setUserProperty(
                AnalyticsUserProperties.COUNTRY,
                loginResponse.userCountry
            )
            firebaseAnalytics.setUserProperty(
                AnalyticsUserProperties.STATE,
                loginResponse.userState
            )
            firebaseAnalytics.setUserProperty(
                AnalyticsUserProperties.DISTRICT,
                loginResponse.userDistrict
            )
            // The login event is logged only when uid is non-null.
            setLoginEvent(loginResponse.uid)
        } catch (e: Exception) {

        }
    }

    private fun setLoginEvent(userId: String?) {
        userId?.let {
            val bundle = Bundle()
            bundle.putString(AnalyticsUserProperties.USER_ID, it)
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle)
        }
    }
}
