/*
 * Builds the view for a month-and-year form field, using the same three layouts as the date field,
 * chosen by OCR cell presence and submission id. In the editable layout, a MonthPickerDialog
 * supplies a zero-based month and a year. The pick is shown as a short month name with the year,
 * converted to yyyy-MM, and checked through InputFieldUtils at month granularity. It reaches the
 * InputFieldListener only when valid. Prefilled OCR values are shown locked, and the remaining
 * cases fall back to the read-only FormDetailsView.
 */
package com.solrania.snapnload.inputfields;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.solrania.forms.utils.TemporalUnit;
import com.solrania.snapnload.R;
import com.solrania.snapnload.integration.DomainKnowledgeInterface;
import com.solrania.snapnload.model.FormViewModel;
import com.solrania.snapnload.ocr.model.CellDataModel;
import com.solrania.snapnload.ocr.model.ColumnClass;
import com.solrania.snapnload.ocr.model.FormInputField;
import com.whiteelephant.monthpicker.MonthPickerDialog;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class FormMonthField {
    private FormViewModel formViewModel;
    private Activity mActivity;
    private FormInputField formInputField;
    private CellDataModel cellDataModel;
    private InputFieldListener inputFieldListener;
    private DomainKnowledgeInterface domainKnowledgeInterface;
    /**
     * Pattern for the validated and stored month value, separate from the displayed "Mon, year"
     * text.
     */
    private static final String MONTH_FORMAT = "yyyy-MM";


    public FormMonthField(Activity mActivity, FormViewModel formViewModel, FormInputField formInputField, CellDataModel cellDataModel,
                   InputFieldListener inputFieldListener, DomainKnowledgeInterface domainKnowledgeInterface) {
        this.mActivity = mActivity;
        this.formViewModel = formViewModel;
        this.formInputField = formInputField;
        this.cellDataModel = cellDataModel;
        this.inputFieldListener = inputFieldListener;
        this.domainKnowledgeInterface = domainKnowledgeInterface;
    }

    //Trigger Month Picker in case of no auto fill from OCR
    public View init() {
        // With no OCR cell and no submission id the field is editable. With an OCR cell that has
        // display text and no submission id it is locked. Every other case gets a read-only
        // details row.
        if (cellDataModel == null && formViewModel.getFormSubmissionId() == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_string_type, null);

            final AppCompatTextView autoCompleteTextView;
            final TextInputLayout inputLayout;

            autoCompleteTextView = (AppCompatTextView) layout.findViewById(R.id.autoComplete);
            inputLayout = (TextInputLayout) layout.findViewById(R.id.string_type);
            TextInputEditText columnValueView = layout.findViewById(R.id.string_type_view);
            // Mandatory fields carry the asterisked name as the edit text hint, and optional ones
            // use the layout hint; the label view stays hidden until a month is chosen.
            if (InputFieldUtils.isMandatory(formInputField)) {
                autoCompleteTextView.setVisibility(View.GONE);
                columnValueView.setHint(InputFieldUtils.getSpannableString(formInputField.getName()
                        + "*", mActivity));
            } else {
                autoCompleteTextView.setVisibility(View.GONE);
                inputLayout.setHintEnabled(true);
                inputLayout.setHint(formInputField.getName());
            }

            addToolTipView(layout);

            // No keyboard opens; values come only from the month picker, which starts on the
            // current month and year on every tap.
            columnValueView.setFocusable(false);
            columnValueView.setKeyListener(null);
            columnValueView.setOnClickListener(v -> {
                final Calendar c = Calendar.getInstance();
                int mMonth = c.get(Calendar.MONTH); // current month
                int mYear = c.get(Calendar.YEAR); // current year

                MonthPickerDialog.Builder builder = new MonthPickerDialog.Builder(mActivity,
                        (selectedMonth, selectedYear) -> {
                            inputLayout.setErrorEnabled(false);
                            // The listener is first sent false with no cell. If validation then
                            // fails, that is the last report it received for this pick.
                            inputFieldListener.getInputFieldValues(false, formInputField, null);

                            // Display text uses the device locale's short month name. For example,
                            // zero-based index 2 with year 2024 gives "Mar, 2024" in English.
                            String month = getMonth(selectedMonth);
                            month = month + ", " + selectedYear;

                            if (InputFieldUtils.isMandatory(formInputField)) {
                                autoCompleteTextView.setVisibility(View.VISIBLE);
                                autoCompleteTextView.setText(InputFieldUtils.getSpannableString(formInputField.getName() + "*", mActivity));
                            } else {
                                autoCompleteTextView.setVisibility(View.GONE);
                                inputLayout.setHint(formInputField.getName());
                            }

                            columnValueView.setText(month);

                            // Validated and stored in MONTH_FORMAT: index 2 of year Y gives "Y-03".
                            String resultMonth = getResultMonth(selectedYear, selectedMonth);
                            InputFieldUtils.InputFieldValidationResponse validationResponse =
                                    InputFieldUtils.isDateMonthValid(mActivity,
                                            formViewModel,
                                            formInputField,
                                            formInputField.getValidations(),
                                            resultMonth,
                                            TemporalUnit.MONTH,
                                            domainKnowledgeInterface);

                            // Only a valid month is sent with a cell. A failure shows the inline
                            // message, turns a mandatory label red, and focuses the layout.
                            if (validationResponse.isSuccess) {
                                if (InputFieldUtils.isMandatory(formInputField)) {
                                    autoCompleteTextView.setTextColor(mActivity.getResources().getColor(R.color.hintcolor));
                                }
                                ColumnClass column = new ColumnClass(resultMonth, month, month);
                                CellDataModel cellDataModel = new CellDataModel();
                                cellDataModel.displayField = column.displayField;
                                cellDataModel.value = column.value;
                                inputFieldListener.getInputFieldValues(true, formInputField, cellDataModel);
                            } else {
                                if (InputFieldUtils.isMandatory(formInputField))
                                    autoCompleteTextView.setTextColor(mActivity.getResources().getColor(R.color.th_red));
                                inputLayout.setError(validationResponse.inlineMessage);
                                inputLayout.requestFocus();

                            }
                        }, mYear, mMonth);


                MonthPickerDialog monthPickerDialog = builder.build();
                monthPickerDialog.show();
            });
            return layout;
        } else if (cellDataModel != null && cellDataModel.displayField != null && formViewModel.getFormSubmissionId() == null) {
            // Prefilled OCR value: the given cell is shown, passed straight to the listener
            // without validation, and the field is made non-clickable and non-focusable.
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_string_type, null);
            TextInputLayout inputLayout = layout.findViewById(R.id.string_type);
            TextInputEditText columnValueView = layout.findViewById(R.id.string_type_view);
            AppCompatTextView autoCompleteTextView = layout.findViewById(R.id.autoComplete);


            if (InputFieldUtils.isMandatory(formInputField)) {
                autoCompleteTextView.setVisibility(View.VISIBLE);
                autoCompleteTextView.setText(InputFieldUtils.getSpannableString(formInputField.getName() + "*", mActivity));
            } else {
                autoCompleteTextView.setVisibility(View.GONE);
                inputLayout.setHintEnabled(true);
                inputLayout.setHint(formInputField.getName());

            }

            addToolTipView(layout);

            columnValueView.setText(cellDataModel.displayField);
            inputFieldListener.getInputFieldValues(true, formInputField, cellDataModel);
            columnValueView.setClickable(false);
            columnValueView.setFocusable(false);
            inputLayout.setFocusable(false);
            return layout;
        } else {
            String value;

            // Read-only row. When there is no display text, the no-date placeholder string is
            // shown.
            if (cellDataModel != null && cellDataModel.displayField != null) {
                value = cellDataModel.displayField;
            } else {
                value = mActivity.getString(R.string.no_date_entered_text);
            }

            FormDetailsView formDetailsView = new FormDetailsView(mActivity, formInputField.getName(), value);
            return formDetailsView.init();
        }
    }

    private String getMonth(int i) {
        // i is the zero-based month from the picker, and the array starts with January at index 0.
        return new DateFormatSymbols().getShortMonths()[i];
    }

    private String getResultMonth(int selectedYear, int selectedMonth) {
        DateFormat formatter = new SimpleDateFormat(MONTH_FORMAT, Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, selectedYear);
        // Day 1 is set before the month so the current day cannot roll the date over. Picking
        // February while today is the 31st would otherwise give 31 February, which the lenient
        // calendar turns into early March.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, selectedMonth);
        return formatter.format(calendar.getTime());
    }


    private void addToolTipView(View layout) {
        AppCompatImageView imageView = (AppCompatImageView) layout.findViewById(R.id.infoTextImageView);
        if (StringUtils.isNotEmpty(formInputField.getDescription())) {
            imageView.setVisibility(View.VISIBLE);
            // When the field has a description, tapping the info icon shows it as a tooltip;
            // otherwise the icon is hidden.
            imageView.setOnClickListener(v1 -> InputFieldUtils.showToolTip(formInputField.getDescription(), v1));
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

}
