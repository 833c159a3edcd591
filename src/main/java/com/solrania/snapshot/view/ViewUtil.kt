/*
 * Helpers that convert dp to pixels and switch controls between a usable and a greyed-out look.
 * Each enable/disable pair sets the same properties to opposite values.
 */
package com.solrania.snapshot.view

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.solrania.snapshot.R

object ViewUtil {
    fun dpToPx(dp: Int): Int {
        // Uses the system display density, not the given context's. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28 px; adding 0.5 rounds to the nearest pixel for non-negative
        // input.
        val density = Resources.getSystem().displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }

    /**
     * Blocks clicks and greys the child views with ids img and txt, skipping any that are missing;
     * isEnabled is left unchanged.
     */
    fun disableSave(context: Context, view: View) {
        view.isClickable = false
        view.findViewById<ImageView>(R.id.img)?.setColorFilter(ContextCompat.getColor(context,
                R.color.th_grey_light))
        view.findViewById<TextView>(R.id.txt)?.setTextColor(ContextCompat.getColor(context,
                R.color.th_grey_light))
    }

    fun enableSave(context: Context, view: View) {

        view.isClickable = true
        view.findViewById<ImageView>(R.id.img)?.setColorFilter(ContextCompat.getColor(context,
                R.color.white))
        view.findViewById<TextView>(R.id.txt)?.setTextColor(ContextCompat.getColor(context,
                R.color.white))
    }

    /**
     * Unlike disableSave, this clears isEnabled rather than isClickable.
     */
    fun disableMoreAction(context: Context, view: ImageView) {
        view.isEnabled = false
        view.setColorFilter(ContextCompat.getColor(context,
                R.color.th_grey_light))
    }

    fun enableMoreAction(context: Context, view: ImageView) {
        view.isEnabled = true
        view.setColorFilter(ContextCompat.getColor(context,
                R.color.white))
    }

    fun setButtonEnabled(button: Button) {
        button.isClickable = true
        button.isEnabled = true
        button.alpha = 1f
    }

    fun setButtonDisabled(button: Button) {
        button.isClickable = false
        button.isEnabled = false
        button.alpha = 0.5f
    }
}
