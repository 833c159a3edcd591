/*
 * Sets the contract between the feedback dialog's view and presenter: the presenter works out
 * correction statistics and formatted text, then pushes them into the view through these calls.
 */
package com.solrania.snapnload.extraction

import android.text.SpannableString

interface FeedbackDialogContract {

    interface View {
        fun setCorrectionValue(value: SpannableString)
        fun setupCorrectionValueProgressBar(maxValue: Int, currentValue: Int)
        fun setupCorrectionTimeValue(value: SpannableString)
        fun updateMostErrorsFeedbackMsg(count: Int, errorChars: String)
        fun hideConnectedCharFeedbackMsg()
        fun updateConnectedCharsFeedbackMsg(count: Int)
        fun hideFeedbackSection()
    }

    interface Presenter {
        fun formatCorrectionTime(millis: Long): SpannableString
    }

}

//End of file: FeedbackDialogContract.kt
