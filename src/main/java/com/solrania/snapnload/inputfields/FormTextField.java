/*
 * Builds the input view for one free-text form field. It uses the same editable-or-read-only test
 * as the other field classes: with no cell value and no submission id it inflates an EditText
 * whose keyboard type follows the field's data type; otherwise it shows a FormDetailsView. Every
 * text change is validated. A pass reports the value and clears the field's error entry by key. A
 * failure sets the inline error and records the dialog message through handleInputFieldErrorMap
 * without calling getInputFieldValues, so the listener keeps the last valid value it received.
 */
package com.solrania.snapnload.inputfields;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.solrania.snapnload.R;
import com.solrania.snapnload.integration.DomainKnowledgeInterface;
import com.solrania.snapnload.model.FormViewModel;
import com.solrania.snapnload.ocr.model.CellDataModel;
import com.solrania.snapnload.ocr.model.FormInputField;

import org.apache.commons.lang.StringUtils;

public class FormTextField {
    private Activity mActivity;
    private FormViewModel formViewModel;
    private FormInputField formInputField;

    private CellDataModel cellDataModel;
    private InputFieldListener inputFieldListener;
    private DomainKnowledgeInterface domainKnowledgeInterface;

    public FormTextField(Activity mActivity, FormViewModel formViewModel, FormInputField formInputField, CellDataModel cellDataModel, InputFieldListener inputFieldListener, DomainKnowledgeInterface domainKnowledgeInterface) {
        this.mActivity = mActivity;
        this.formViewModel = formViewModel;
        this.formInputField = formInputField;
        this.cellDataModel = cellDataModel;
        this.inputFieldListener = inputFieldListener;
        this.domainKnowledgeInterface = domainKnowledgeInterface;
    }

    public View init(){

        if(cellDataModel == null && formViewModel.getFormSubmissionId() == null) {

            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_text_type, null);

            AppCompatTextView textHeader = (AppCompatTextView) v.findViewById(R.id.textHeader);

            if (InputFieldUtils.isMandatory(formInputField)) {
                // Mandatory fields get "*" appended to the name, and the text is styled through
                // getSpannableString.
                textHeader.setText(InputFieldUtils.getSpannableString(formInputField.getName().concat("*"), mActivity));
            } else {
                textHeader.setText(formInputField.getName());
            }
            addToolTipView(v);

            AppCompatEditText selectedText = v.findViewById(R.id.selectedValue);
            selectedText.setVisibility(View.VISIBLE);
            // getDataType must be non-null, since getInputType calls equals on it.
            selectedText.setInputType(getInputType(formInputField.getDataType()));
            selectedText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String cellValue = null;
                    // If getText returns null, cellValue stays null and is still passed to
                    // isValid.
                    if (selectedText.getText() != null) {
                        cellValue = selectedText.getText().toString();
                    }

                    InputFieldUtils.InputFieldValidationResponse inputFieldValidationResponse = InputFieldUtils.isValid(mActivity, formViewModel, formInputField, formInputField.getValidations(), cellValue, domainKnowledgeInterface);
                    if (inputFieldValidationResponse.isSuccess) {
                        CellDataModel cellDataModel = new CellDataModel();
                        cellDataModel.value = cellValue;
                        // Free text has no separate display form, so the value and displayField
                        // are the same string.
                        cellDataModel.displayField = cellValue;
                        inputFieldListener.getInputFieldValues(true, formInputField, cellDataModel);
                        // Passing false with the key clears any error recorded earlier for this
                        // field.
                        inputFieldListener.handleInputFieldErrorMap(false, formInputField.getKey(), null);

                    } else {
                        // The inline message goes on the EditText itself, while the longer dialog
                        // message goes to the listener's error map under the field's key.
                        selectedText.setError(inputFieldValidationResponse.inlineMessage);
                        selectedText.setFocusableInTouchMode(true);
                        inputFieldListener.handleInputFieldErrorMap(true, formInputField.getKey(), inputFieldValidationResponse.dialogMessage);
                    }
                }

            });
            return v;
        } else {

            String cellValue = null;
            if(cellDataModel != null && cellDataModel.displayField != null) {
                // A null cell or displayField shows the placeholder string instead.
                cellValue = cellDataModel.displayField;
            } else {
                cellValue = mActivity.getString(R.string.no_date_entered_text);
            }
            FormDetailsView formDetailsView = new FormDetailsView(mActivity, formInputField.getName(), cellValue);
            return formDetailsView.init();
        }

    }

    /**
     * The match is exact and case-sensitive: "NUMBER" gives a digits-only keyboard, "DECIMAL" adds
     * the decimal-point flag, and anything else, such as "number", gives plain text.
     */
    private int getInputType(String dataType) {
        if(dataType.equals("NUMBER")) {
            return InputType.TYPE_CLASS_NUMBER;
        } else if(dataType.equals("DECIMAL")) {
            return InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER;
        } else {
            return InputType.TYPE_CLASS_TEXT;
        }
    }

    /**
     * The info icon opens the description as a tooltip only when the description is non-empty;
     * otherwise it is GONE.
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
