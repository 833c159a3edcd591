/*
 * Implements Dialog with one CustomProgressDialog that is created on the first showDialog and
 * reused after that. Show and hide check isShowing first, so repeated calls do nothing extra, and
 * hideDialog does nothing before the first show.
 */
package com.solrania.snapshot.view

import android.content.Context

class AppDialog(private val context: Context) : Dialog {

    private var customProgressDialog: CustomProgressDialog? = null

    override fun showDialog(message: String) {
        if (customProgressDialog == null)
            customProgressDialog = CustomProgressDialog(context)
        customProgressDialog?.setMessage(message)
        customProgressDialog?.let {
            if (!it.isShowing)
                it.show()
        }
    }

    override fun hideDialog() {
        customProgressDialog?.let {
            if (it.isShowing)
                it.dismiss()
        }
    }
}
