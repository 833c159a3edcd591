/*
 * Declares toast operations, including one for background threads. showToastLong defaults its
 * delay to DELAY_MILLIS, 5000 milliseconds.
 */
package com.solrania.snapshot.view

interface AppToast {
    fun showToastInBackgroundThread(message: String)

    fun showToastShort(txt: String)

    fun showToastLong(txt: String, delayMillis: Long = DELAY_MILLIS)

    companion object {
        const val DELAY_MILLIS = 5000L
    }

}
