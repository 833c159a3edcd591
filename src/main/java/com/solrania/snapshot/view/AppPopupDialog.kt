/*
 * Builds AlertDialogs with a custom title view and shows them at once. It then restyles the
 * message and buttons, because their views are reached only after show. Button presses reach the
 * caller through AlertMagnatic or DialogCallback.
 */
package com.solrania.snapshot.view

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.solrania.snapshot.R

object AppPopupDialog {

    fun getAlertDialog(
        mContext: Context,
        title: String,
        msg: String,
        positiveBtnCaption: String,
        negativeBtnCaption: String,
        isCancelable: Boolean,
        target: AlertMagnatic
    ): AlertDialog {
        val builder = AlertDialog.Builder(mContext)
        builder.setCustomTitle(getTitleView(mContext, title)).setMessage(msg).setCancelable(false)
        builder.setPositiveButton(positiveBtnCaption) { dialog, i -> target.PositiveMethod(dialog, i) }
        builder.setNegativeButton(negativeBtnCaption) { dialog, i -> target.NegativeMethod(dialog, i) }
        val alert = builder.create()
        alert.setCancelable(isCancelable)
        alert.show()
        changeTypeface(mContext, alert)
        // The dismiss-on-cancel listener is attached only when the dialog can be cancelled.
        if (isCancelable) {
            alert.setOnCancelListener {
                alert.dismiss()
            }
        }
        return alert
    }

    fun showAlertDialogWithNeutralAction(
        context: Context,
        title: String,
        message: String,
        cancelable: Boolean,
        listener: DialogCallback
    ): AlertDialog {
        val builder = AlertDialog.Builder(context)
        builder.setCustomTitle(getTitleView(context, title)).setMessage(message)
            .setCancelable(cancelable)
        builder.setNeutralButton(context.getString(R.string.OK)) { dialogInterface, i ->
            listener.neutralMethod(
                dialogInterface,
                i
            )
        }
        val alertDialog = builder.create()
        // This call runs after create, so the dialog ends up non-cancelable whatever the
        // cancelable argument was.
        alertDialog.setCancelable(false)
        alertDialog.show()
        changeTypeface(context, alertDialog)
        // This runs after changeTypeface, so the neutral button's card_title colour replaces the
        // th_grey applied there, and its text is aligned to the start.
        val neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
        neutralButton.gravity = Gravity.START
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(
            ContextCompat.getColor(
                context,
                R.color.card_title
            )
        )

        alertDialog.setOnCancelListener {
            alertDialog.dismiss()
        }
        return alertDialog

    }

    /**
     * The inflated custom_title_view root is cast to TextView, so that layout's root must be a
     * TextView.
     */
    private fun getTitleView(context: Context, title: String): View {
        val view = View.inflate(context, R.layout.custom_title_view, null) as TextView
        view.text = title
        return view
    }

    private fun changeTypeface(context: Context, alert: AlertDialog) {
        // The message view must exist for the non-null assertion. Both callers set a message
        // before showing the dialog.
        alert.findViewById<TextView>(android.R.id.message)!!.typeface = Typeface.SANS_SERIF
        // Colour and typeface are set on all three buttons whether or not the dialog uses them.
        val positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE)
        positiveButton.setTextColor(ContextCompat.getColor(context, R.color.th_grey))
        positiveButton.typeface = Typeface.SANS_SERIF
        val negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE)
        negativeButton.setTextColor(ContextCompat.getColor(context, R.color.th_grey))
        negativeButton.typeface = Typeface.SANS_SERIF

        val neutralButton = alert.getButton(DialogInterface.BUTTON_NEUTRAL)
        neutralButton.setTextColor(ContextCompat.getColor(context, R.color.th_grey))
        neutralButton.typeface = Typeface.SANS_SERIF

    }

    /**
     * Passes the clicked dialog and the button id to the positive or negative handler.
     */
    interface AlertMagnatic {
        fun PositiveMethod(dialog: DialogInterface, id: Int)
        fun NegativeMethod(dialog: DialogInterface, id: Int)
    }

    interface DialogCallback {
        fun neutralMethod(dialogInterface: DialogInterface, whichButton: Int)
    }
}
