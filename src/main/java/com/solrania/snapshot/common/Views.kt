package com.solrania.snapshot.common

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object Views {
    /**
     * A touch that goes down outside the focused text field hides the soft keyboard and clears
     * the field's focus.
     */
    fun hideKeyboard(ev: MotionEvent, currentFocus: View?, activity: Activity) {
        if (ev.action != MotionEvent.ACTION_DOWN || currentFocus !is EditText) return
        val bounds = Rect()
        currentFocus.getGlobalVisibleRect(bounds)
        if (!bounds.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
            currentFocus.clearFocus()
            currentFocus.hideKeyboard()
        }
    }
}

fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}
