/*
 * Turns a FeedbackModel into the figures the feedback dialog shows. populate() is the entry point:
 * it sends the correction percentage, its progress bar and the formatted correction time to the
 * view, then chooses which feedback messages to show or hide. The most-error characters come from
 * the model's NUMBER map, ranked by count.
 */
package com.solrania.snapnload.extraction

import android.content.Context
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import com.solrania.snapnload.ocr.model.FeedbackModel
import com.solrania.snapnload.ocr.model.TableDataModel

class FeedbackDialogPresenter(private val mView: FeedbackDialogContract.View,
                              var tableDataModel: TableDataModel,
                              var feedbackModel: FeedbackModel,
                              val context: Context) : FeedbackDialogContract.Presenter {

    /**
     * Scale for the trailing unit character (%, s or m), so it renders at half the size of the
     * number.
     */
    private val statsValueUnitRatio = 0.5f
    /**
     * Computed once, when the presenter is built, so reassigning feedbackModel later does not
     * change it. toInt() below truncates: 29 of 200 cells gives 14.5, shown as 14%.
     */
    private val correction: Float = (feedbackModel.totalNegatives / feedbackModel.totalCellsScanned.toFloat()) * 100

    fun populate() {
        val correctionSs = SpannableString(correction.toInt().toString() + "%")
        correctionSs.setSpan(
            RelativeSizeSpan(statsValueUnitRatio),
            correctionSs.length - 1,
            correctionSs.length,
            0
        )
        mView.setCorrectionValue(correctionSs)
        mView.setupCorrectionValueProgressBar(100, correction.toInt())
        mView.setupCorrectionTimeValue(formatCorrectionTime(feedbackModel.correctionTimeMillis))
        setupFeedbackView()
    }

    private fun setupFeedbackView() {
        // Character errors based feedback.
        val sortedCharErrors = feedbackModel.getNegativesMap("NUMBER")
        // A null map becomes an empty list. The descending sort is required because
        // getMostErrorsChars takes characters from the top of the list.
        val errorsList = sortedCharErrors?.entries?.toList()?.sortedByDescending { it.value } ?: ArrayList()

        if (errorsList.isNotEmpty()) {
            val errorsListPair = getMostErrorsChars(errorsList)
            val errors = errorsListPair.first
            val errorChars = errorsListPair.second
            mView.updateMostErrorsFeedbackMsg(errors, errorChars)
        }

        // Connected chars based feedback.
        if (feedbackModel.totalConnectedCharErrorCount > 0) {
            mView.updateConnectedCharsFeedbackMsg(feedbackModel.totalConnectedCharErrorCount)
        } else {
            mView.hideConnectedCharFeedbackMsg()
        }

        // Hide whole section if there are no messages to display.
        if (errorsList.isEmpty() && feedbackModel.totalConnectedCharErrorCount == 0)
            mView.hideFeedbackSection()
    }

    override fun formatCorrectionTime(millis: Long): SpannableString {
        val correctionTimeSec = (millis / 1000).toInt()
        // Seconds are truncated first. From 60 s up, the value is shown in rounded minutes: 90 s
        // is 1.5 and becomes 2m, while 59 s stays 59s.
        var valueText = if (correctionTimeSec > 59)
            Math.round(correctionTimeSec / 60F).toString() + "m"
        else
            correctionTimeSec.toString() + "s"
        val valueSs = SpannableString(valueText)
        if (valueSs.length > 1) {
            valueSs.setSpan(
                RelativeSizeSpan(statsValueUnitRatio),
                valueSs.length - 1,
                valueSs.length,
                0
            )
        }
        return valueSs
    }

    private fun getMostErrorsChars(errorsList: List<Map.Entry<String, Int>>): Pair<Int, String> {
        var errorsCollated = 0.0
        val errorChars = ArrayList<String>()
        val totalNegativesNumber = FeedbackModel.getTotalClassNegativesFromMap(errorsList)
        // Compute chars responsible from top of the map. these must contribute 50% of the total errors.
        for ((key, value) in errorsList) {
            // A key is taken while the running share before it is under 50, so the key that
            // crosses 50 is kept. Counts 4, 3, 3 with a divisor of 10 take the first two.
            if (errorsCollated < 50) {
                errorChars.add(key)
            }
            errorsCollated += ((value.toFloat() / totalNegativesNumber) * 100).toDouble()
        }
        return Pair(errorChars.size, getFormattedCharForDisplay(errorChars))
    }

    private fun getFormattedCharForDisplay(chars: ArrayList<String>): String {
        val sb = StringBuilder()
        if (chars.isNotEmpty()) {
            sb.append(chars[0])
            if (chars.size > 1) {
                for (i in 1 until chars.size) {
                    // Joins with commas and puts "and" before the last item, so [a, b, c] gives
                    // "a, b and c". An empty list gives an empty string.
                    if (i == chars.size - 1) sb.append(" and ")
                    else sb.append(", ")
                    sb.append(chars[i])
                }
            }
        }
        return sb.toString()
    }
}

//End of file: FeedbackDialogPresenter.kt
