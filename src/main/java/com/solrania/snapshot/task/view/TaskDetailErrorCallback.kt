/*
 * Dialog callback that only handles the neutral button, dismissing the popup when it is pressed.
 */
package com.solrania.snapshot.task.view

import android.content.DialogInterface

import com.solrania.snapshot.view.AppPopupDialog

class TaskDetailErrorCallback : AppPopupDialog.DialogCallback{
    override fun neutralMethod(dialog: DialogInterface, id: Int) {
        dialog.dismiss()
    }
}
