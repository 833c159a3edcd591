/*
 * Shows toasts pinned 170 px below the top of the screen. Short toasts show once. Long toasts on
 * API levels below 28 are also re-shown every second by a CountDownTimer until delayMillis
 * elapses, and then cancelled. showToastInBackgroundThread posts a DisplayToast to the main
 * looper, so toasts can be requested from any thread.
 */
package com.solrania.snapshot.view

import android.content.Context
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Toast

class AppToastImpl constructor(private val context: Context) : AppToast{

    override fun showToastShort(txt: String) {
        var toast = Toast.makeText(context, txt, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.TOP, 0, 170)
        toast.show()
    }

    override fun showToastLong(txt: String, delayMillis: Long) {
        val toast = Toast.makeText(context, txt, Toast.LENGTH_LONG)
        toast.setGravity(Gravity.TOP, 0, 170)
        // Below API 28 the toast is kept up by calling show() on each tick. For example,
        // delayMillis 5000 gives about five ticks, then onFinish cancels it. From API 28 on, only
        // the single show() below runs.
        if(Build.VERSION.SDK_INT < 28){
            object: CountDownTimer(delayMillis, 1000) {
                override fun onTick(millisUntilFinished: Long) {toast.show()}
                override fun onFinish() {toast.cancel()}
            }.start()
        }
        toast.show()
    }


    override fun showToastInBackgroundThread(message: String) {
        Handler(Looper.getMainLooper()).post(DisplayToast(message))
    }

    /**
     * Runs on the main thread after being posted. It keeps a long toast visible for a fixed 5000
     * ms by re-showing it every second, whatever the API level.
     */
    inner class DisplayToast(internal var mText: String) : Runnable {
        override fun run() {
            val toast = Toast.makeText(context, mText, Toast.LENGTH_LONG)
            toast.setGravity(Gravity.TOP, 0, 170)
            object: CountDownTimer(5000, 1000) {
                override fun onTick(millisUntilFinished: Long) {toast.show()}
                override fun onFinish() {toast.cancel()}
            }.start()

        }
    }

}
