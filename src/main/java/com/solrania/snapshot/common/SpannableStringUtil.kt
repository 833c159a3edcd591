/*
 * Appends text to a SpannableStringBuilder and colors only the newly appended range.
 */
package com.solrania.snapshot.common

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan

inline fun SpannableStringBuilder.appendWithColor(colorCode: Int, text: String) {
    val start = length
    append(text)
    val end = text.length + start
    // A color code of 0 is treated as "no color given" and is replaced by dark gray #363636, so
    // fully transparent black (also 0) cannot be used.
    if (colorCode == 0) {
        // With INCLUSIVE_EXCLUSIVE, text later inserted at the start of the range takes the color
        // and text inserted at its end does not.
        setSpan(ForegroundColorSpan(Color.parseColor("#363636")), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    } else {
        setSpan(ForegroundColorSpan(colorCode), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }
}
