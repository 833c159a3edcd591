/*
 * Builds the input view for one single-choice spinner field. It uses the same
 * editable-or-read-only test as the other field classes: with no cell value and no submission id
 * it inflates a spinner with a header and tooltip; otherwise it shows a FormDetailsView. Choosing
 * a row builds a CellDataModel from the chosen option and always reports it as valid to the
 * InputFieldListener. No validation is run here.
 */
package com.solrania.snapnload.inputfields;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import com.solrania.snapnload.R;
import com.solrania.snapnload.listing.FormSpinnerAdapter;
import com.solrania.snapnload.model.FormViewModel;
import com.solrania.snapnload.ocr.model.CellDataModel;
import com.solrania.snapnload.ocr.model.FormInputField;
import com.solrania.snapnload.ocr.model.FormInputFieldParams;

import org.apache.commons.lang.StringUtils;

public class FormSpinnerField {
    private Activity mActivity;
    private FormViewModel formViewModel;
    private FormInputField formInputField;

    private CellDataModel cellDataModel;
    private InputFieldListener inputFieldListener;

    public FormSpinnerField(Activity mActivity, FormViewModel formViewModel, FormInputField formInputField, CellDataModel cellDataModel, InputFieldListener inputFieldListener) {
        this.mActivity = mActivity;
        this.formViewModel = formViewModel;
        this.formInputField = formInputField;
        this.cellDataModel = cellDataModel;
        this.inputFieldListener = inputFieldListener;
    }

    public View init(){

        // The spinner is editable only when there is no prior cell value and the form has no
        // submission id.
        if(cellDataModel == null && formViewModel.getFormSubmissionId() == null) {

            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_spinner_type, null);

            AppCompatSpinner dynamicSpinner = (AppCompatSpinner) v.findViewById(R.id.spinner);
            AppCompatTextView spinnerHeader = (AppCompatTextView) v.findViewById(R.id.spinnerHeader);

            if (InputFieldUtils.isMandatory(formInputField)) {
                spinnerHeader.setText(InputFieldUtils.getSpannableString(formInputField.getName().concat("*"), mActivity));
            } else {
                spinnerHeader.setText(formInputField.getName());
            }
            addToolTipView(v);

            dynamicSpinner.setVisibility(View.VISIBLE);
            // The listener is attached before the adapter is set.
            dynamicSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 reports nothing. The spinner also fires this callback for its
                    // initial row, so no value is sent on first display. Going back to row 0 later
                    // leaves the last reported option in place with the listener.
                    if(position == 0) {
                        return;
                    } else {
                        // Reads the adapter item one before the chosen row; for example, selecting
                        // row 3 reads item 2.
                        FormInputFieldParams.Option option = (FormInputFieldParams.Option) parent.getItemAtPosition(position-1);
                        CellDataModel cellDataModel = new CellDataModel();
                        cellDataModel.value = option.getValue();
                        cellDataModel.displayField = option.getDisplayField();
                        inputFieldListener.getInputFieldValues(true, formInputField, cellDataModel);
                    }
                }
                // Left empty, so the listener is not told when the selection is cleared.
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // The adapter gets the field's option list directly and draws its dropdown rows with
            // form_spinner_dropdown_item.
            FormSpinnerAdapter spinnerArrayAdapter = new FormSpinnerAdapter(mActivity, formInputField.getParams().getOptions());
            spinnerArrayAdapter.setDropDownViewResource(R.layout.form_spinner_dropdown_item);
            dynamicSpinner.setAdapter(spinnerArrayAdapter);

            return v;

        } else {

            String cellValue = null;
            // A null cell or displayField shows the placeholder string instead.
            if(cellDataModel != null && cellDataModel.displayField != null) {
                cellValue = cellDataModel.displayField;
            } else {
                cellValue = mActivity.getString(R.string.no_date_entered_text);
            }
            FormDetailsView formDetailsView = new FormDetailsView(mActivity, formInputField.getName(), cellValue);
            return formDetailsView.init();
        }

    }

    /**
     * The info icon is visible and opens the description as a tooltip only when the description is
     * non-empty; otherwise it is GONE.
     */
    private void addToolTipView(View v) {
        AppCompatImageView infoTextImageView = (AppCompatImageView) v.findViewById(R.id.infoTextImageView);
        if(StringUtils.isNotEmpty(formInputField.getDescription())) {
            infoTextImageView.setVisibility(View.VISIBLE);
            infoTextImageView.setOnClickListener(view -> {
                InputFieldUtils.showToolTip(formInputField.getDescription(), view);
            });
        } else {
            infoTextImageView.setVisibility(View.GONE);
        }
    }
}
