/*
 * Builds the Android view for a day-precision date field in a form and reports the chosen values
 * to an InputFieldListener. init picks one of three layouts depending on whether an OCR cell
 * exists and whether the form already has a submission id. In the editable layout, an EQUAL rule
 * can fix the date up front. Otherwise tapping the field opens a DatePickerDialog whose range
 * datePickerRestriction narrows from the field's validation rules. Each pick is validated through
 * InputFieldUtils before the listener receives the new cell, with dates shown as dd/MM/yyyy and
 * validated as yyyy-MM-dd.
 */
package com.solrania.snapnload.inputfields;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.solrania.forms.utils.OperatorType;
import com.solrania.forms.utils.TemporalUnit;
import com.solrania.forms.utils.validations.Validators;
import com.solrania.snapnload.R;
import com.solrania.snapnload.integration.DomainKnowledgeInterface;
import com.solrania.snapnload.model.FormViewModel;
import com.solrania.snapnload.ocr.model.CellDataModel;
import com.solrania.snapnload.ocr.model.ColumnClass;
import com.solrania.snapnload.ocr.model.FormInputField;
import com.solrania.snapnload.ocr.model.ValidationModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class FormDateField {
    private FormViewModel formViewModel;
    private Activity mActivity;
    private FormInputField formInputField;
    private CellDataModel cellDataModel;
    private InputFieldListener inputFieldListener;
    /**
     * A new dialog is built on every tap of the field. The most recent one is kept here and is
     * also what datePickerRestriction bounds.
     */
    private DatePickerDialog picker;
    private DomainKnowledgeInterface domainKnowledgeInterface;
    /**
     * Display pattern, formatted with the device locale.
     */
    private static final String DATE_FORMAT = "dd/MM/yyyy";
    /**
     * Pattern for the validated and stored text. It is always formatted with Locale.US, so the
     * output does not depend on the device language.
     */
    private static final String SVC_DATE_FORMAT = "yyyy-MM-dd";
    private static final String TAG = FormDateField.class.getCanonicalName();

    public FormDateField(Activity mActivity, FormViewModel formViewModel, FormInputField formInputField, CellDataModel cellDataModel,
                  InputFieldListener inputFieldListener, DomainKnowledgeInterface domainKnowledgeInterface) {
        this.mActivity = mActivity;
        this.formViewModel = formViewModel;
        this.formInputField = formInputField;
        this.cellDataModel = cellDataModel;
        this.inputFieldListener = inputFieldListener;
        this.domainKnowledgeInterface = domainKnowledgeInterface;
    }

    //Simple View Return
    public View init() {
        // Three outcomes. With no OCR cell and no saved submission, the field is editable through
        // a date picker. With an OCR cell that has display text and no submission, that value is
        // shown locked. Every other case, including any saved submission or an OCR cell without
        // display text, returns a read-only details row.
        if (cellDataModel == null && formViewModel.getFormSubmissionId() == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_string_type, null);

            final AppCompatTextView autoCompleteTextView;
            final TextInputLayout inputLayout;

            autoCompleteTextView = (AppCompatTextView) layout.findViewById(R.id.autoComplete);
            inputLayout = (TextInputLayout) layout.findViewById(R.id.string_type);
            TextInputEditText columnValueView = layout.findViewById(R.id.string_type_view);

            // Mandatory fields put the name plus an asterisk into the edit text's own hint, while
            // optional ones use the TextInputLayout hint. The separate label view stays hidden
            // until a value is shown.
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

            // An EQUAL rule with exactly one parameter fixes the date. The first such rule whose
            // parameter parses is shown, reported and locked, and init returns early without
            // wiring the picker. Rules whose parameter fails to parse are logged and skipped, so
            // later rules still get a chance.
            if (formInputField.getValidations() != null) {
                for (int i = 0; i < formInputField.getValidations().size(); i++) {

                    ValidationModel model = formInputField.getValidations().get(i);

                    if (model.getOperator() == null || !model.getOperator().equals(OperatorType.EQUAL.getOperatorType()) || model.getParams() == null || model.getParams().size() != 1) {
                        continue;
                    }

                    String str = model.getParams().get(0);
                    // The parameter is read in the validators' day pattern and then re-rendered as
                    // dd/MM/yyyy for display.
                    SimpleDateFormat formatter = new SimpleDateFormat(Validators.dateFormats.get(TemporalUnit.DAY), Locale.getDefault());
                    Date date = null;
                    try {
                        date = formatter.parse(str);
                    } catch (ParseException e) {
                        Log.e(TAG, e.getLocalizedMessage());
                        continue;
                    }
                    formatter = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
                    String dateInputValue = formatter.format(date);


                    // Once the box holds text its inner hint is no longer visible, so mandatory
                    // fields move the name with its asterisk into the label view instead.
                    if (InputFieldUtils.isMandatory(formInputField)) {
                        autoCompleteTextView.setVisibility(View.VISIBLE);
                        autoCompleteTextView.setText(InputFieldUtils.getSpannableString(formInputField.getName() + "*", mActivity));
                    } else {
                        autoCompleteTextView.setVisibility(View.GONE);
                        inputLayout.setHint(formInputField.getName());
                    }

                    columnValueView.setText(dateInputValue);
                    // The cell is built from the raw rule parameter and the display text, and the
                    // listener is told the field is filled.
                    ColumnClass column = new ColumnClass(str, dateInputValue, dateInputValue);
                    CellDataModel cellDataModel = new CellDataModel();
                    cellDataModel.displayField = column.displayField;
                    cellDataModel.value = column.value;
                    inputFieldListener.getInputFieldValues(true, formInputField, cellDataModel);
                    // Clearing click and focus on both the edit text and its layout keeps the
                    // fixed date from being changed.
                    columnValueView.setClickable(false);
                    columnValueView.setFocusable(false);
                    inputLayout.setFocusableInTouchMode(false);
                    inputLayout.setFocusable(false);
                    return layout;
                }

            }

            // Not focusable and with no key listener, so no keyboard opens; the click handler
            // below is the only way to enter a value.
            columnValueView.setFocusable(false);
            columnValueView.setKeyListener(null);
            columnValueView.setOnClickListener(v -> {
                // calender class's instance and get current date , month and year from calender
                final Calendar c = Calendar.getInstance();
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                int mMonth = c.get(Calendar.MONTH); // current month
                int mYear = c.get(Calendar.YEAR); // current year

                // date picker dialog

                picker = new DatePickerDialog(mActivity, R.style.date_picker_theme, (view, year, monthOfYear, dayOfMonth) -> {

                    // Clears any earlier inline error and error-map entry before the new choice is
                    // checked.
                    inputLayout.setErrorEnabled(false);
                    inputFieldListener.handleInputFieldErrorMap(false, null, null);

                    Calendar cal = Calendar.getInstance();
                    // monthOfYear is zero-based, as Calendar expects. The time of day stays at the
                    // current time, which neither output pattern includes.
                    cal.set(year, monthOfYear, dayOfMonth);

                    // For example, picking 5 March 2024 (monthOfYear 2) gives inputDate
                    // "05/03/2024" for display and svcOutputDate "2024-03-05" for validation and
                    // storage.
                    SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
                    String inputDate = formatter.format(cal.getTime());

                    formatter = new SimpleDateFormat(SVC_DATE_FORMAT, Locale.US);
                    String svcOutputDate = formatter.format(cal.getTime());

                    // set day of month , month and year value in the edit text
                    if (InputFieldUtils.isMandatory(formInputField)) {
                        autoCompleteTextView.setVisibility(View.VISIBLE);
                        autoCompleteTextView.setText(InputFieldUtils.getSpannableString(formInputField.getName() + "*", mActivity));
                    } else {
                        autoCompleteTextView.setVisibility(View.GONE);
                        inputLayout.setHintEnabled(true);
                        inputLayout.setHint(formInputField.getName());
                    }

                    columnValueView.setText(inputDate);

                    // Validation sees the yyyy-MM-dd text at day granularity, not the displayed
                    // text.
                    InputFieldUtils.InputFieldValidationResponse validationResponse =
                            InputFieldUtils.isDateMonthValid(
                                    mActivity,
                                    formViewModel,
                                    formInputField,
                                    formInputField.getValidations(),
                                    svcOutputDate,
                                    TemporalUnit.DAY,
                                    domainKnowledgeInterface);

                    // Only a passing date reaches the listener. On failure the box still shows the
                    // picked text, but the listener is not sent this date; instead the inline
                    // message appears and the layout takes focus.
                    if (validationResponse.isSuccess) {
                        if (InputFieldUtils.isMandatory(formInputField)) {
                            autoCompleteTextView.setTextColor(mActivity.getResources().getColor(R.color.hintcolor));
                        }
                        ColumnClass column = new ColumnClass(svcOutputDate, inputDate, inputDate);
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

                }, mYear, mMonth, mDay);
                // Limits are applied after the dialog is built on today's date and before show, so
                // the calendar opens already bounded.
                datePickerRestriction(formInputField.getValidations(), picker);
                picker.setTitle("");
                picker.show();

            });
            return layout;
        } else if (cellDataModel != null && cellDataModel.displayField != null && formViewModel.getFormSubmissionId() == null) {
            // Prefilled OCR value: the given cell is shown as it stands, passed straight to the
            // listener without validation, and the field is locked against edits.
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_string_type, null);
            TextInputLayout inputLayout = layout.findViewById(R.id.string_type);
            TextInputEditText columnValueView = layout.findViewById(R.id.string_type_view);
            AppCompatTextView autoCompleteTextView = layout.findViewById(R.id.autoComplete);
            addToolTipView(layout);

            if (InputFieldUtils.isMandatory(formInputField)) {
                autoCompleteTextView.setVisibility(View.VISIBLE);
                autoCompleteTextView.setText(InputFieldUtils.getSpannableString(formInputField.getName() + "*", mActivity));
            } else {
                autoCompleteTextView.setVisibility(View.GONE);
                inputLayout.setHintEnabled(true);
                inputLayout.setHint(formInputField.getName());
            }

            columnValueView.setText(cellDataModel.displayField);
            inputFieldListener.getInputFieldValues(true, formInputField, cellDataModel);
            columnValueView.setClickable(false);
            columnValueView.setFocusable(false);
            inputLayout.setFocusableInTouchMode(false);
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


    //Retreives Validation and restricts the date pickers accordingly
    private void datePickerRestriction(List<ValidationModel> validationModels, DatePickerDialog picker) {
        // A null list leaves the picker unbounded. Rules are applied in list order, so a later
        // rule overwrites any minimum or maximum set by an earlier one.
        if (validationModels == null) {
            return;
        }
        for (int i = 0; i < validationModels.size(); i++) {
            ValidationModel model = validationModels.get(i);
            if (model.getOperator() == null) {
                continue;
            }
            if (model.getOperator().equals(OperatorType.BETWEEN.getOperatorType())) {
                // BETWEEN needs exactly two parameters, minimum then maximum, both in the
                // validators' day pattern. Any other count is skipped.
                List<String> minMaxValues = validationModels.get(i).getParams();
                if (minMaxValues.size() != 2) {
                    continue;
                }
                String format = Validators.dateFormats.get(TemporalUnit.DAY);
                picker.getDatePicker().setMinDate(getPickerCalenderParamTime(format, minMaxValues.get(0)));
                picker.getDatePicker().setMaxDate(getPickerCalenderParamTime(format, minMaxValues.get(1)));
            }
            if (model.getOperator().equals(OperatorType.LESS_THAN.getOperatorType())) {
                if (model.getParams() == null || model.getParams().size() == 0) {
                    // 86400000 ms is one day. A strict less-than rule moves the maximum back one
                    // day: with no parameter the latest pickable day is yesterday, otherwise it is
                    // the day before the parameter date.
                    picker.getDatePicker().setMaxDate(System.currentTimeMillis() - 86400000);
                } else {
                    long maxDate = getDateMilliSeconds(model.getParams().get(0));
                    picker.getDatePicker().setMaxDate(maxDate - 86400000);
                }
            }
            if (model.getOperator().equals(OperatorType.LESS_THAN_EQUAL.getOperatorType())) {
                if (model.getParams() == null || model.getParams().size() == 0) {
                    // The inclusive form uses now, or the parameter date itself, as the maximum.
                    picker.getDatePicker().setMaxDate(System.currentTimeMillis());
                } else {
                    long maxDate = getDateMilliSeconds(model.getParams().get(0));
                    picker.getDatePicker().setMaxDate(maxDate);
                }
            }
            if (model.getOperator().equals(OperatorType.GREATER_THAN.getOperatorType())) {
                if (model.getParams() == null || model.getParams().size() == 0) {
                    // A strict greater-than rule pushes the minimum one day forward, so the
                    // earliest choice is tomorrow or the day after the parameter date.
                    picker.getDatePicker().setMinDate(System.currentTimeMillis() + 86400000);
                } else {
                    long minDate = getDateMilliSeconds(model.getParams().get(0));
                    picker.getDatePicker().setMinDate(minDate + 86400000);
                }
            }
            if (model.getOperator().equals(OperatorType.GREATER_THAN_EQUAL.getOperatorType())) {
                if (model.getParams() == null || model.getParams().size() == 0) {
                    // The inclusive form sets the bound one second before now, or before the
                    // parameter's instant, so that instant stays inside the range.
                    picker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                } else {
                    long minDate = getDateMilliSeconds(model.getParams().get(0));
                    picker.getDatePicker().setMinDate(minDate - 1000);
                }
            }
        }
    }

    //Parses a day date string into milliseconds, falling back to now on parse errors
    private long getDateMilliSeconds(String date) {
        // Used by the single-parameter rules. It parses in the validators' day pattern using the
        // device locale.
        SimpleDateFormat sdf = new SimpleDateFormat(Validators.dateFormats.get(TemporalUnit.DAY), Locale.getDefault());
        Date mDate = new Date();
        try {
            mDate = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mDate.getTime();
    }

    private long getPickerCalenderParamTime(String format, String dateString) {
        // If parsing fails, the calendar keeps the current time, so a bad BETWEEN bound becomes
        // now rather than ending the loop.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        try {
            calendar.setTime(sdf.parse(dateString));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar.getTimeInMillis();
    }


    private void addToolTipView(View layout) {
        AppCompatImageView imageView = layout.findViewById(R.id.infoTextImageView);
        // When the field has a description, the info icon shows it as a tooltip on tap; otherwise
        // the icon is hidden.
        if (StringUtils.isNotEmpty(formInputField.getDescription())) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(v1 -> InputFieldUtils.showToolTip(formInputField.getDescription(), v1));
        } else {
            imageView.setVisibility(View.GONE);
        }
    }
}
