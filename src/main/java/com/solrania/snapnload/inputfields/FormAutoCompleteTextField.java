/*
 * Builds the view for one form input field whose value is chosen from entity lookups, in one of
 * three modes decided by init. With no cell data and no form submission id, it makes an editable
 * autocomplete. In that mode, typed text of two or more characters triggers a fetch through the
 * domain interface, the observed results fill the adapter and drive the error state, and a picked
 * suggestion that passes validation is reported to the InputFieldListener. Prefilled cell data
 * with a display text gives a disabled field, and any other case gives a read-only details view.
 */
package com.solrania.snapnload.inputfields;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.textfield.TextInputLayout;
import com.solrania.snapnload.R;
import com.solrania.snapnload.integration.DomainKnowledgeInterface;
import com.solrania.snapnload.listing.AutoCompleteAdapter;
import com.solrania.snapnload.model.FormViewModel;
import com.solrania.snapnload.ocr.model.CellDataModel;
import com.solrania.snapnload.ocr.model.ColumnClass;
import com.solrania.snapnload.ocr.model.FormInputField;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class FormAutoCompleteTextField {

    private Activity mActivity;
    private FormInputField formInputField;
    /**
     * Null means nothing was prefilled; whether it is present, and whether it has a displayField,
     * chooses the init branch.
     */
    private CellDataModel cellDataModel;
    private AppCompatAutoCompleteTextView textView;
    private String dataType;
    private FormViewModel formViewModel;
    private AppCompatTextView headerText;
    private DomainKnowledgeInterface domainKnowledgeInterface;
    private AutoCompleteAdapter adapter;
    private InputFieldListener inputFieldListener;
    /**
     * Computed once in the constructor. It decides whether the label shows as a header with an
     * asterisk or as a floating hint, and whether a header turns red on errors.
     */
    private boolean isMandatoryField;
    private TextInputLayout inputLayout;

    public FormAutoCompleteTextField(Activity parentActivity, FormInputField field, CellDataModel cellData, FormViewModel formViewModel,
                                     DomainKnowledgeInterface knowledgeInterface, InputFieldListener inputFieldListener) {
        this.mActivity = parentActivity;
        this.formInputField = field;
        this.cellDataModel = cellData;
        this.dataType = field.getDataType();
        this.formViewModel = formViewModel;
        this.domainKnowledgeInterface = knowledgeInterface;
        this.inputFieldListener = inputFieldListener;
        isMandatoryField = InputFieldUtils.isMandatory(this.formInputField);
    }

    /**
     * Returns a view inflated with no parent, for the caller to attach. Each call inflates fresh
     * views and replaces the stored view references.
     */
    public View init() {
        // Editable branch, taken only when nothing is prefilled and no submission id exists.
        if (this.cellDataModel == null && formViewModel.getFormSubmissionId() == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View autoCompleteView = inflater.inflate(R.layout.layout_autocomplete_view, null);

            textView = autoCompleteView.findViewById(R.id.auto_complete_view);
            inputLayout = autoCompleteView.findViewById(R.id.autoComplete);
            headerText = autoCompleteView.findViewById(R.id.headerTextView);
            // Mandatory fields keep the header hidden and put the asterisked name in the field's
            // own hint until focus moves the label into the header. Optional fields use the
            // layout's floating hint.
            if (isMandatoryField) {
                headerText.setVisibility(View.GONE);
                SpannableStringBuilder spannable = InputFieldUtils.getSpannableString(formInputField.getName()
                        .concat("*"), mActivity);
                textView.setHint(spannable);
            } else {
                headerText.setVisibility(View.GONE);
                inputLayout.setHintEnabled(true);
                inputLayout.setHint(formInputField.getName());
            }
            addToolTipView(autoCompleteView);

            // Results for dataType arrive here after fetchInputFields. An empty result keeps the
            // previous adapter data but still refilters against the current text. The observer is
            // tied to the activity's lifecycle, so mActivity must be a LifecycleOwner or the cast
            // fails.
            domainKnowledgeInterface.observeInputFields(dataType).observe((LifecycleOwner) mActivity, entityAndDatatagValues -> {

                if (!entityAndDatatagValues.isEmpty()) {
                    adapter.setData(entityAndDatatagValues);
                }

                //Refresh the list
                adapter.getFilter().filter(textView.getText().toString());

                // Any suggestion clears the error. With no suggestions and text of two or more
                // characters, such as "ab", the field is reported unfilled, no_entity_available is
                // shown and a mandatory header turns red. Shorter text just clears the error.
                if (textView.getAdapter().getCount() > 0) {
                    inputLayout.setErrorEnabled(false);
                    inputLayout.setError(null);
                    if (isMandatoryField) {
                        headerText.setTextColor(mActivity.getResources().getColor(R.color.hintcolor));
                    }
                } else if (StringUtils.isNotEmpty(textView.getText().toString()) && textView.getText().toString().length() > 1) {
                    inputFieldListener.getInputFieldValues(false, formInputField, null);
                    if (isMandatoryField) {

                        headerText.setTextColor(mActivity.getResources().getColor(R.color.th_red));
                    }
                    String error = mActivity.getString(R.string.no_entity_available, formInputField.getName());
                    inputLayout.setErrorEnabled(true);
                    inputLayout.setError(error);
                } else {
                    inputLayout.setErrorEnabled(false);
                    inputLayout.setError(null);
                }
            });

            //Focus Change Listener to change the hint text
            textView.setOnFocusChangeListener((view1, b) -> {
                // Only gaining focus is handled, so the label layout set here stays after focus
                // leaves.
                if (b) {
                    if (isMandatoryField) {
                        headerText.setVisibility(View.VISIBLE);
                        SpannableStringBuilder spannable = InputFieldUtils.getSpannableString(formInputField.getName()
                                .concat("*"), mActivity);
                        headerText.setText(spannable);
                        textView.setHint(null);
                    } else {
                        headerText.setVisibility(View.GONE);
                        inputLayout.setHintEnabled(true);
                        inputLayout.setHint(formInputField.getName());
                    }
                }
            });

            //click listener to show the selected value when enter text
            textView.setOnItemClickListener((adapterView, view1, i, l) -> {
                ColumnClass columnClass = (ColumnClass) adapterView.getAdapter().getItem(i);
                InputFieldUtils.InputFieldValidationResponse validationResponse = InputFieldUtils.isValid(mActivity, formViewModel, formInputField, formInputField.getValidations(), columnClass.displayField, domainKnowledgeInterface);
                // A valid pick is reported with a fresh CellDataModel built from the suggestion,
                // and the label is restored. An invalid pick is reported as unfilled and shows the
                // validator's inline message.
                if (validationResponse.isSuccess) {

                    ColumnClass modifiedColumnClass = new ColumnClass(columnClass.name, columnClass.displayField, columnClass.displayField);
                    CellDataModel models = new CellDataModel();
                    models.value = modifiedColumnClass.value;
                    models.displayField = modifiedColumnClass.displayField;
                    inputFieldListener.getInputFieldValues(true, formInputField, models);
                    if (isMandatoryField) {
                        headerText.setVisibility(View.VISIBLE);
                        headerText.setTextColor(mActivity.getResources().getColor(R.color.hintcolor));
                        SpannableStringBuilder spannable = InputFieldUtils.getSpannableString(formInputField.getName()
                                .concat("*"), mActivity);
                        headerText.setText(spannable);
                    } else {
                        headerText.setVisibility(View.GONE);
                        inputLayout.setHint(formInputField.getName());
                    }
                    // setText also runs the text watcher added below, so a display text of two or
                    // more characters starts another fetch for that text.
                    textView.setText(columnClass.displayField);
                    textView.setSelection(columnClass.displayField.length());
                    // Focus is cleared before hideKeyboard, so the keyboard is hidden through
                    // whichever view holds focus afterwards, or through the field itself if none
                    // does.
                    textView.clearFocus();
                    inputLayout.clearFocus();
                    hideKeyboard();
                } else {
                    if (isMandatoryField) {
                        headerText.setTextColor(mActivity.getResources().getColor(R.color.th_red));
                    }
                    inputFieldListener.getInputFieldValues(false, formInputField, null);
                    inputLayout.setErrorEnabled(true);
                    inputLayout.setError(validationResponse.inlineMessage);
                }
            });

            textView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Two characters is the fetch threshold, matching setThreshold(2) below:
                    // typing "a" reports the field as unfilled, while "ab" clears the error and
                    // fetches matches for "ab".
                    if (s.toString().length() > 1) {
                        inputLayout.setErrorEnabled(false);
                        inputLayout.setError(null);
                        domainKnowledgeInterface.fetchInputFields(dataType, s.toString());
                    } else
                        inputFieldListener.getInputFieldValues(false, formInputField, null);
                }
            });

            // The adapter starts empty and is filled only by the observer above.
            ArrayList<ColumnClass> items = new ArrayList<>();
            adapter = new AutoCompleteAdapter(mActivity, items);
            textView.setAdapter(adapter);
            // The dropdown opens from two typed characters, the same length at which the watcher
            // starts fetching.
            textView.setThreshold(2);
            textView.setInputType(InputType.TYPE_CLASS_TEXT);
            return autoCompleteView;
        } else if (this.cellDataModel != null && this.cellDataModel.displayField != null && formViewModel.getFormSubmissionId() == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View autoCompleteView = inflater.inflate(R.layout.layout_autocomplete_view, null);
            textView = autoCompleteView.findViewById(R.id.auto_complete_view);
            inputLayout = autoCompleteView.findViewById(R.id.autoComplete);
            // This local textView is the header view and shadows the field, which is why the
            // autocomplete field is reached as this.textView below; the headerText field is not
            // set in this branch.
            AppCompatTextView textView = autoCompleteView.findViewById(R.id.headerTextView);
            if (isMandatoryField) {
                textView.setVisibility(View.VISIBLE);
                SpannableStringBuilder spannable = InputFieldUtils.getSpannableString(formInputField.getName()
                        .concat("*"), mActivity);
                textView.setText(spannable);

            } else {
                textView.setVisibility(View.GONE);
                inputLayout.setHintEnabled(true);
                inputLayout.setHint(formInputField.getName());
            }
            addToolTipView(autoCompleteView);
            this.textView.setText(this.cellDataModel.displayField);
            inputLayout.setHint(formInputField.getName());
            // Reports the prefilled cell as the field's value without running validation.
            inputFieldListener.getInputFieldValues(true, formInputField, this.cellDataModel);
            this.textView.setEnabled(false);
            inputLayout.setFocusable(false);
            this.textView.setFocusable(false);
            ColorStateList colorStateList = ColorStateList.valueOf(ContextCompat.getColor(mActivity, R.color.snColorAccent));
            // setBackgroundTintList on a View needs API 21, so older devices keep the default
            // tint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.textView.setBackgroundTintList(colorStateList);
            }
            return autoCompleteView;
        } else {
            String value = null;
            if (cellDataModel != null && cellDataModel.displayField != null) {
                value = this.cellDataModel.displayField;
            } else {
                String unknownField = mActivity.getString(R.string.unknown_field);
                value = unknownField;
            }
            FormDetailsView detailsView = new FormDetailsView(mActivity, formInputField.getName(), value);
            return detailsView.init();
        }

    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = mActivity.getCurrentFocus();
        //If no view currently has focus, use the attached field, just so we can grab a window token from it
        if (view == null) {
            view = textView;
        }
        // Flags of 0 hide the keyboard however it was shown.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows the info icon with a tap-to-open tooltip only when the field has a non-empty
     * description; otherwise the icon is hidden. Both the editable and the prefilled layouts call
     * this.
     */
    private void addToolTipView(View view) {
        AppCompatImageView imageView = view.findViewById(R.id.infoTextImageView);
        if (StringUtils.isNotEmpty(formInputField.getDescription())) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(view1 -> InputFieldUtils.showToolTip(formInputField.getDescription(), view1));
        } else {
            imageView.setVisibility(View.GONE);
        }
    }
}
