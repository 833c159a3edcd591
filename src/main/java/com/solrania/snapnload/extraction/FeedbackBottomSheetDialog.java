/*
 * Implements the feedback view by writing into the views of the sheet's content. Each setter looks
 * up its view by id when it is called, so the content view must be set before any of them runs.
 * The presenter decides what to show: the correction share as text and bar, the correction time,
 * and two tip messages.
 */
package com.solrania.snapnload.extraction;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.solrania.snapnload.R;

/**
 * The sheet shown once the last column is verified: the share of cells corrected, the time the
 * corrections took and tips on the writing. Its content view is feedback_view, set before
 * FeedbackDialogPresenter fills it.
 */
public class FeedbackBottomSheetDialog extends BottomSheetDialog implements FeedbackDialogContract.View {

    public FeedbackBottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void setCorrectionValue(@NonNull SpannableString value) {
        ((TextView) findViewById(R.id.feedback_correction_value)).setText(value);
    }

    /**
     * Max and progress are in whatever unit the caller uses; for example, 3 corrected cells of 12
     * fill a quarter of the bar.
     */
    @Override
    public void setupCorrectionValueProgressBar(int maxValue, int currentValue) {
        ProgressBar progressBar = findViewById(R.id.feedback_correction_progress);
        progressBar.setMax(maxValue);
        progressBar.setProgress(currentValue);
    }

    @Override
    public void setupCorrectionTimeValue(@NonNull SpannableString value) {
        ((TextView) findViewById(R.id.feedback_correction_time)).setText(value);
    }

    @Override
    public void updateMostErrorsFeedbackMsg(int count, @NonNull String errorChars) {
        // count and errorChars fill the placeholders of sn_feedback_most_errors in that order.
        showMessage(R.id.feedback_most_errors_msg, getContext().getString(R.string.sn_feedback_most_errors, count, errorChars));
    }

    @Override
    public void hideConnectedCharFeedbackMsg() {
        findViewById(R.id.feedback_connected_chars_msg).setVisibility(View.GONE);
    }

    @Override
    public void updateConnectedCharsFeedbackMsg(int count) {
        showMessage(R.id.feedback_connected_chars_msg, getContext().getString(R.string.sn_feedback_connected_chars, count));
    }

    @Override
    public void hideFeedbackSection() {
        // GONE hides the section together with every view inside it and frees its space in the
        // layout.
        findViewById(R.id.feedback_section).setVisibility(View.GONE);
    }

    /**
     * Sets the text first and then makes the view visible, so a message hidden earlier shows again
     * with its new text.
     */
    private void showMessage(int viewId, String message) {
        TextView view = findViewById(viewId);
        view.setText(message);
        view.setVisibility(View.VISIBLE);
    }
}
