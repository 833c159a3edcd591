package com.solrania.snapshot.view

import android.app.ProgressDialog
import android.content.Context

/**
 * The app's blocking progress dialog: a spinner with a message that the user cannot cancel.
 */
@Suppress("DEPRECATION")
class CustomProgressDialog(context: Context) : ProgressDialog(context) {
    init {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
}
