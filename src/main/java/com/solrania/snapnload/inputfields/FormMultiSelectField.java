/*
 * Builds the input view for one multi-select form field. When no cell value was passed in and the
 * form has no submission id, it inflates an editable layout with a header, an optional tooltip
 * icon and one checkbox per option. Otherwise it returns a read-only FormDetailsView with the
 * stored display text or a placeholder string. Each checkbox click updates selectedValueMap,
 * rebuilds the joined value and display strings from it, validates the value and reports the
 * result to the InputFieldListener while showing or hiding the inline error text.
 */
package com.solrania.snapnload.inputfields;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.solrania.snapnload.R;
import com.solrania.snapnload.integration.DomainKnowledgeInterface;
import com.solrania.snapnload.model.FormViewModel;
import com.solrania.snapnload.ocr.model.CellDataModel;
import com.solrania.snapnload.ocr.model.FormInputField;
import com.solrania.snapnload.ocr.model.FormInputFieldParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class FormMultiSelectField {

    private Activity mActivity;
    private FormViewModel formViewModel;
    private FormInputField formInputField;
    /**
     * Maps option value to display text for the boxes currently checked. Every checkbox listener
     * of this instance shares it, so it is the only record of the whole selection. The order of
     * the joined strings follows the HashMap, not the order of the options or of the clicks.
     */
    private Map<String, String> selectedValueMap = new HashMap<>();

    private CellDataModel cellDataModel;
    private InputFieldListener inputFieldListener;
    private DomainKnowledgeInterface domainKnowledgeInterface;

    public FormMultiSelectField(Activity mActivity, FormViewModel formViewModel, FormInputField formInputField, CellDataModel cellDataModel, InputFieldListener inputFieldListener, DomainKnowledgeInterface domainKnowledgeInterface) {
        this.mActivity = mActivity;
        this.formViewModel = formViewModel;
        this.formInputField = formInputField;
        this.cellDataModel = cellDataModel;
        this.inputFieldListener = inputFieldListener;
        this.domainKnowledgeInterface = domainKnowledgeInterface;
    }

    public View init(){

        // The field is editable only for a new entry, which needs both no prior cell value and no
        // submission id; any other case shows the field read-only.
        if(cellDataModel == null && formViewModel.getFormSubmissionId() == null) {

            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_multi_select, null);

            AppCompatTextView checkboxHeader = (AppCompatTextView) v.findViewById(R.id.checkboxHeader);
            AppCompatTextView checkboxError = (AppCompatTextView) v.findViewById(R.id.checkboxError);

            // Mandatory fields get "*" appended to the name, and the text is styled through
            // getSpannableString.
            if (InputFieldUtils.isMandatory(formInputField)) {
                checkboxHeader.setText(InputFieldUtils.getSpannableString(formInputField.getName().concat("*"), mActivity));
            } else {
                checkboxHeader.setText(formInputField.getName());
            }

            addToolTipView(v);
            // The cast requires the layout's root to be a LinearLayout, because the checkboxes are
            // appended to it after the views already declared in the layout.
            addCheckBox((LinearLayout) v, checkboxHeader, checkboxError);

            return v;
        } else {

            String cellValue = null;
            // A missing cell, or a cell with a null displayField, falls back to the placeholder
            // string resource.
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
     * Shows the info icon only when the field has a non-empty description; tapping it opens that
     * description as a tooltip, and otherwise the icon is GONE so it takes no space.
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

    private void addCheckBox(LinearLayout linearLayout, AppCompatTextView checkboxHeader, AppCompatTextView checkboxError) {

        for(int i=0; i < formInputField.getParams().getOptions().size(); i++) {
            // Each box is themed with the FormCheckBox style through a ContextThemeWrapper rather
            // than from the layout.
            CheckBox cb = new CheckBox(new ContextThemeWrapper(mActivity, R.style.FormCheckBox));
            cb.setText(formInputField.getParams().getOptions().get(i).getDisplayField());
            cb.setOnClickListener(onSelectItem(formInputField.getParams().getOptions().get(i), checkboxHeader, checkboxError));
            linearLayout.addView(cb);
        }

    }

    /**
     * Each listener captures its own option. Example: with options ("a","Alpha") and ("b","Beta")
     * both checked, cellValue is "a,b" or "b,a" and displayValues lists the names in the matching
     * map order. Unchecking "a" leaves "b" and "Beta", and unchecking everything gives empty
     * strings, which still go through validation.
     */
    private View.OnClickListener onSelectItem(FormInputFieldParams.Option spinnerValue, AppCompatTextView checkboxHeader, AppCompatTextView checkboxError) {
        return view -> {

            if(((CheckBox) view).isChecked()) {
                selectedValueMap.put(spinnerValue.getValue(), spinnerValue.getDisplayField());
            } else {
                selectedValueMap.remove(spinnerValue.getValue());
            }
            // Values are joined with a bare comma, while display names are joined with ", ".
            String cellValue = StringUtils.join(selectedValueMap.keySet(), ',');
            String displayValues = StringUtils.join(selectedValueMap.values(), ", ");

            InputFieldUtils.InputFieldValidationResponse inputFieldValidationResponse = InputFieldUtils.isValid(mActivity, formViewModel, formInputField, formInputField.getValidations(), cellValue, domainKnowledgeInterface );
            // On success a new CellDataModel is sent as valid. On failure, isValid is false and
            // the model is null so the listener drops the value. Unlike FormTextField, this class
            // never calls handleInputFieldErrorMap.
            if(inputFieldValidationResponse.isSuccess) {
                checkboxError.setText(null);
                checkboxError.setVisibility(View.GONE);

                CellDataModel cellDataModel = new CellDataModel();
                cellDataModel.value = cellValue;
                cellDataModel.displayField = displayValues;
                inputFieldListener.getInputFieldValues(true, formInputField, cellDataModel);

            } else {
                inputFieldListener.getInputFieldValues(false, formInputField, null);
                checkboxError.setText(inputFieldValidationResponse.inlineMessage);
                checkboxError.setVisibility(View.VISIBLE);
            }

        };
    }

}
