/*
 * Keeps a paused flag per SyncType in shared preferences, keyed by the type name, e.g.
 * "_sync#TASK" for TASK. Pausing writes true, resuming writes false only when the flag reads as
 * paused, and removeRequestFlag drops the key.
 */
package com.solrania.snapshot.worker

import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.repository.SharedPref

object SyncInteractorImpl {

    /**
     * Read once on first use of the object, so MyApplication must be set up by then.
     */
    private val sharedPref: SharedPref = MyApplication.get().sharedPref

    private fun getKey(networkCallType: SyncType) = "_sync#" + networkCallType.name

    fun removeRequestFlag(networkCallType: SyncType) {
        sharedPref.removeKey(getKey(networkCallType))
    }

    fun pauseRequest(networkCallType: SyncType) {
        sharedPref.putBoolean(getKey(networkCallType), true)
    }

    fun resumeRequest(networkCallType: SyncType) {
        if (isRequestPaused(networkCallType)) {
            sharedPref.putBoolean(getKey(networkCallType), false)
        }
    }

    fun isRequestPaused(networkCallType: SyncType) = sharedPref.getBoolean(getKey(networkCallType))
}
