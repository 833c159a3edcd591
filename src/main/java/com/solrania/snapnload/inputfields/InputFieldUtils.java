/*
 * Validates the text of a form field or table cell against its list of ValidationModel rules, and
 * provides small display helpers for the input field views. Each of the four validators walks the
 * rules in order and skips any rule without an operator. It fails a mandatory rule when the value
 * is empty; the table variants also need their own mandatory flag for this. Otherwise it converts
 * the text to the type named by dataType and applies the validator that Validators builds for the
 * rule. The first failing rule stops the walk: its message is picked by device language, logged
 * through the given DomainKnowledgeInterface, and returned in an InputFieldValidationResponse,
 * while a null or empty rule list passes.
 */
package com.solrania.snapnload.inputfields;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;

import com.solrania.forms.utils.OperatorType;
import com.solrania.forms.utils.TargetType;
import com.solrania.forms.utils.TemporalUnit;
import com.solrania.forms.utils.validations.Validators;
import com.solrania.snapnload.R;
import com.solrania.snapnload.integration.DomainKnowledgeInterface;
import com.solrania.snapnload.model.FormViewModel;
import com.solrania.snapnload.ocr.model.FormInputField;
import com.solrania.snapnload.ocr.model.ValidationModel;
import com.tooltip.Tooltip;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

/**
 * All members, including the nested response class, are static, so callers use it without an
 * instance.
 */
public class InputFieldUtils {

    /**
     * Resolves to the fully qualified class name and is the tag on every validation failure log
     * below.
     */
    private static final String LOG_TAG = InputFieldUtils.class.getCanonicalName();

    /**
     * Outcome of one validation. On a pass, isSuccess is true and both messages are null. On a
     * failure, inlineMessage is the rule's localized text and dialogMessage is a longer text built
     * from a string resource.
     */
    public static class InputFieldValidationResponse {
        public boolean isSuccess;
        public String inlineMessage;
        public String dialogMessage;

        /**
         * Package-private, so responses are only built inside this package.
         */
        InputFieldValidationResponse(boolean isSuccess, String inlineMessage, String dialogMessage) {
            this.isSuccess = isSuccess;
            this.inlineMessage = inlineMessage;
            this.dialogMessage = dialogMessage;
        }
    }

    /**
     * Checks one form field, using columnClass for its name and dataType. A value that is null or
     * "" fails the first mandatory rule that has an operator. A non-empty value must satisfy every
     * rule that has an operator. An empty value with no mandatory rule passes.
     */
    static InputFieldValidationResponse isValid(Context context, FormViewModel formViewModel, FormInputField columnClass, List<ValidationModel> validationModels, String columnValue, DomainKnowledgeInterface mockDomainKnowledgeInterface) {
        if (validationModels == null) {
            return new InputFieldValidationResponse(true, null, null);
        }
        for (int i = 0; i < validationModels.size(); i++) {
            ValidationModel validationModel = validationModels.get(i);
            if (validationModel.getOperator() != null) {
                OperatorType operatorType = OperatorType.fromValue(validationModel.getOperator());
                TargetType targetType = TargetType.valueOf(validationModel.getTarget());
                List params = validationModel.getParams();
                // StringUtils treats only null and "" as empty, so a value of " " counts as filled
                // in and goes on to the rule check.
                if (validationModel.getMandatory() && !StringUtils.isNotEmpty(columnValue)) {
                    String validationErrorMessage = getValidationErrorMsg(context, validationModel.getErrorMsg());
                    String displayMessage = getDialogMessage(context, validationErrorMessage, columnClass.getName());
                    // The logged field value is "" here because there is no value to record.
                    String log = generateLogMessage(formViewModel, columnClass.getName(), "", columnClass.getDataType(), validationModel.getOperator(), validationErrorMessage);
                    mockDomainKnowledgeInterface.log(LOG_TAG, log);
                    return new InputFieldValidationResponse(false, validationErrorMessage, displayMessage);
                }
                // An empty value on a non-mandatory rule skips the rule instead of failing it, so
                // optional fields may stay blank.
                if (StringUtils.isNotEmpty(columnValue)) {
                    Boolean isValue = isRuleMet(operatorType, targetType, params, columnClass.getDataType(), columnValue);
                    if (!isValue) {
                        String validationErrorMessage = getValidationErrorMsg(context, validationModel.getErrorMsg());
                        String displayMessage = getDialogMessage(context, validationErrorMessage, columnClass.getName());
                        String log = generateLogMessage(formViewModel, columnClass.getName(), columnValue, columnClass.getDataType(), validationModel.getOperator(), validationErrorMessage);
                        mockDomainKnowledgeInterface.log(LOG_TAG, log);
                        return new InputFieldValidationResponse(false, validationErrorMessage, displayMessage);
                    }
                }
            }
        }
        return new InputFieldValidationResponse(true, null, null);
    }

    /**
     * Table cell version of isValid. There is no FormInputField, so the caller passes the data
     * type and labels directly, and displayValue stands in as the field label in the log.
     */
    public static InputFieldValidationResponse isTableValid(Context context, FormViewModel formViewModel, String displayValue, String dataType, String displayName, boolean mandatory, List<ValidationModel> validationModels, String columnValue, DomainKnowledgeInterface mockDomainKnowledgeInterface) {
        if (validationModels == null) {
            return new InputFieldValidationResponse(true, null, null);
        }
        for (int i = 0; i < validationModels.size(); i++) {
            ValidationModel validationModel = validationModels.get(i);
            if (validationModel.getOperator() != null) {
                OperatorType operatorType = OperatorType.fromValue(validationModel.getOperator());
                TargetType targetType = TargetType.valueOf(validationModel.getTarget());
                List params = validationModel.getParams();
                // An empty cell fails only when both the caller's mandatory flag and the rule's
                // flag are true. For example, mandatory=false with a mandatory rule lets an empty
                // cell pass.
                if (mandatory && validationModel.getMandatory() && StringUtils.isEmpty(columnValue)) {
                    String validationErrorMessage = getValidationErrorMsg(context, validationModel.getErrorMsg());
                    // The dialog text comes from the table row resource filled with displayName
                    // and displayValue, and does not include the rule's own message. Both failure
                    // kinds use it.
                    String displayMessage = getTableDialogMessage(context, displayName, displayValue);
                    String log = generateLogMessage(formViewModel, displayValue, "", dataType, validationModel.getOperator(), validationErrorMessage);
                    mockDomainKnowledgeInterface.log(LOG_TAG, log);
                    return new InputFieldValidationResponse(false, validationErrorMessage, displayMessage);
                }
                if (StringUtils.isNotEmpty(columnValue)) {
                    Boolean isValue = isRuleMet(operatorType, targetType, params, dataType, columnValue);
                    if (!isValue) {
                        String validationErrorMessage = getValidationErrorMsg(context, validationModel.getErrorMsg());
                        String displayMessage = getTableDialogMessage(context, displayName, displayValue);
                        String log = generateLogMessage(formViewModel, displayValue, columnValue, dataType, validationModel.getOperator(), validationErrorMessage);
                        mockDomainKnowledgeInterface.log(LOG_TAG, log);
                        return new InputFieldValidationResponse(false, validationErrorMessage, displayMessage);
                    }
                }
            }
        }
        return new InputFieldValidationResponse(true, null, null);
    }

    /**
     * Same flow as isTableValid, except the rule is built with the given temporalUnit and the
     * device's default time zone, which suits DATE and MONTH cells.
     */
    public static InputFieldValidationResponse isTableDateMonthValid(Context context, FormViewModel formViewModel, List<ValidationModel> validationModels, String displayValue, String dataType, String displayName, boolean mandatory, String columnValue, TemporalUnit temporalUnit, DomainKnowledgeInterface mockDomainKnowledgeInterface) {
        if (validationModels == null) {
            return new InputFieldValidationResponse(true, null, null);
        }
        for (int i = 0; i < validationModels.size(); i++) {
            ValidationModel validationModel = validationModels.get(i);
            if (validationModel.getOperator() != null) {
                OperatorType operatorType = OperatorType.fromValue(validationModel.getOperator());
                TargetType targetType = TargetType.valueOf(validationModel.getTarget());
                List params = validationModel.getParams();
                if (mandatory && validationModel.getMandatory() && StringUtils.isEmpty(columnValue)) {
                    String validationErrorMessage = getValidationErrorMsg(context, validationModel.getErrorMsg());
                    String displayMessage = getTableDialogMessage(context, displayName, displayValue);
                    String log = generateLogMessage(formViewModel, displayValue, "", dataType, validationModel.getOperator(), validationErrorMessage);
                    mockDomainKnowledgeInterface.log(LOG_TAG, log);
                    return new InputFieldValidationResponse(false, validationErrorMessage, displayMessage);
                }
                if (StringUtils.isNotEmpty(columnValue)) {
                    // Parsing errors are not caught here. A DATE or MONTH text that does not parse
                    // reaches the validator as the raw string.
                    Boolean isValue = Validators.build(operatorType, targetType, temporalUnit, TimeZone.getDefault(), params).apply(getInputFieldTypeValue(dataType, columnValue));
                    if (!isValue) {
                        String validationErrorMessage = getValidationErrorMsg(context, validationModel.getErrorMsg());
                        String displayMessage = getTableDialogMessage(context, displayName, displayValue);
                        String log = generateLogMessage(formViewModel, displayValue, columnValue, dataType, validationModel.getOperator(), validationErrorMessage);
                        mockDomainKnowledgeInterface.log(LOG_TAG, log);
                        return new InputFieldValidationResponse(false, validationErrorMessage, displayMessage);
                    }
                }
            }
        }
        return new InputFieldValidationResponse(true, null, null);
    }

    /**
     * Field version for date and month inputs. Unlike isValid, the rule is applied even when the
     * value is empty and the rule is not mandatory.
     */
    static InputFieldValidationResponse isDateMonthValid(Context context, FormViewModel formViewModel, FormInputField columnClass, List<ValidationModel> validationModels, String columnValue, TemporalUnit temporalUnit, DomainKnowledgeInterface mockDomainKnowledgeInterface) {
        if (validationModels == null) {
            return new InputFieldValidationResponse(true, null, null);
        }
        for (int i = 0; i < validationModels.size(); i++) {
            ValidationModel validationModel = validationModels.get(i);
            if (validationModel.getOperator() != null) {
                OperatorType operatorType = OperatorType.fromValue(validationModel.getOperator());
                TargetType targetType = TargetType.valueOf(validationModel.getTarget());
                List params = validationModel.getParams();
                if (validationModel.getMandatory() && !StringUtils.isNotEmpty(columnValue)) {
                    String validationErrorMessage = getValidationErrorMsg(context, validationModel.getErrorMsg());
                    String displayMessage = getDialogMessage(context, validationErrorMessage, columnClass.getName());
                    String log = generateLogMessage(formViewModel, columnClass.getName(), "", columnClass.getDataType(), validationModel.getOperator(), validationErrorMessage);
                    mockDomainKnowledgeInterface.log(LOG_TAG, log);
                    return new InputFieldValidationResponse(false, validationErrorMessage, displayMessage);
                }
                // The conversion uses the field's own dataType, and the validator is built with
                // temporalUnit and the default time zone.
                Boolean isValue = Validators.build(operatorType, targetType, temporalUnit, TimeZone.getDefault(), params).apply(getInputFieldTypeValue(columnClass.getDataType(), columnValue));
                if (!isValue) {
                    String validationErrorMessage = getValidationErrorMsg(context, validationModel.getErrorMsg());
                    String displayMessage = getDialogMessage(context, validationErrorMessage, columnClass.getName());
                    String log = generateLogMessage(formViewModel, columnClass.getName(), columnValue, columnClass.getDataType(), validationModel.getOperator(), validationErrorMessage);
                    mockDomainKnowledgeInterface.log(LOG_TAG, log);
                    return new InputFieldValidationResponse(false, validationErrorMessage, displayMessage);
                }
            }
        }
        return new InputFieldValidationResponse(true, null, null);
    }

    /**
     * Returns the first message whose language code equals the device language. For example, a
     * device set to French matches an entry with language "fr". With no match, it falls back to
     * the generic internal_client_error string. errorMsgs must not be null, because the for-each
     * loop would throw.
     */
    private static String getValidationErrorMsg(Context context, List<ValidationModel.ErrorMsg> errorMsgs) {
        for (ValidationModel.ErrorMsg msg : errorMsgs) {
            if (Locale.getDefault().getLanguage().equals(msg.getLanguage())) {
                return msg.getMessage();
            }
        }
        return context.getString(R.string.internal_client_error);
    }

    /**
     * Builds one log line, for example "Invoice:7, Amount:abc, DataType:NUMBER,
     * Operator:<operator>, ValidationMessage:<text>" for form name Invoice, schema id 7 and field
     * Amount.
     */
    private static String generateLogMessage(FormViewModel formViewModel, String columnClass, String fieldValue, String dataType, String operatorType, String validationErrorMsg) {
        return formViewModel.getFormName() + ":" + formViewModel.getFormSchema().getId() + ", " + columnClass + ":" + fieldValue + ", DataType:" + dataType + ", Operator:" + operatorType + ", ValidationMessage:" + validationErrorMsg;
    }

    /**
     * Fills the input_field_error resource with the error text as its first argument and the field
     * name as its second.
     */
    private static String getDialogMessage(Context context, String errorMessage, String name) {
        return context.getString(R.string.input_field_error, errorMessage, name);
    }

    /**
     * Fills the form_table_row_mandatory_error resource with displayName first and displayValue
     * second.
     */
    private static String getTableDialogMessage(Context context, String displayName, String displayValue) {
        return context.getString(R.string.form_table_row_mandatory_error, displayName, displayValue);
    }

    /**
     * A number that does not parse, such as "." or eleven digits, fails the rule.
     */
    private static boolean isRuleMet(OperatorType operatorType, TargetType targetType, List params, String dataType, String columnValue) {
        // Uses the Validators.build overload without a temporal unit or time zone. Only a
        // NumberFormatException from the conversion becomes false; other exceptions propagate to
        // the caller.
        try {
            return Validators.build(operatorType, targetType, params).apply(getInputFieldTypeValue(dataType, columnValue));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Converts the text to the object the validator expects. The double cast through Object is
     * unchecked, so T is whatever the caller's call site infers. dataType must not be null,
     * because a switch on a null String throws NullPointerException.
     */
    private static <T> T getInputFieldTypeValue(String dataType, String columnValue) {
        switch (dataType) {
            case "NUMBER":
                // "12" becomes 12. "12.5" or a value beyond the int range throws
                // NumberFormatException, which isRuleMet turns into a failed rule.
                return (T) (Object) Integer.parseInt(columnValue);
            case "DECIMAL":
                // "12.5" becomes 12.5f. A text that is not a number throws NumberFormatException.
                return (T) (Object) Float.parseFloat(columnValue);
            case "DATE":
                try {
                    // The pattern comes from Validators.dateFormats for DAY. The format keeps its
                    // default leniency, so out-of-range parts roll over instead of failing.
                    return (T) (Object) new SimpleDateFormat(Validators.dateFormats.get(TemporalUnit.DAY), Locale.getDefault()).parse(columnValue);
                } catch (Exception e) {
                    // Any parse failure returns the raw text, so the validator receives a String
                    // instead of a Date and decides the outcome itself.
                    return (T) (Object) columnValue;
                }
            case "MONTH":
                try {
                    // Same as DATE but with the MONTH pattern from Validators.dateFormats.
                    return (T) (Object) new SimpleDateFormat(Validators.dateFormats.get(TemporalUnit.MONTH), Locale.getDefault()).parse(columnValue);
                } catch (Exception e) {
                    return (T) (Object) columnValue;
                }
            default:
                // Any other data type goes to the validator unchanged as text.
                return (T) (Object) columnValue;
        }
    }

    /**
     * Shows the message in a rounded bubble below relativeView. The user can dismiss it by tapping
     * it or, since it is cancelable, by tapping outside.
     */
    static void showToolTip(String message, View relativeView) {
        new Tooltip.Builder(relativeView, R.style.InputFieldToolTip)
                .setCancelable(true)
                .setDismissOnClick(true)
                .setCornerRadius(20f)
                .setPadding(30f)
                .setGravity(Gravity.BOTTOM)
                .setText(message)
                .show();
    }

    /**
     * True when any rule on the field is flagged mandatory, whether or not that rule has an
     * operator. A field with null validations is never mandatory.
     */
    static boolean isMandatory(FormInputField columnClass) {
        if (columnClass.getValidations() != null) {
            for (int i = 0; i < columnClass.getValidations().size(); i++) {
                if (columnClass.getValidations().get(i).getMandatory()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The text shown for a value typed into a table cell: a DATE (yyyy-MM-dd) as dd/MM/yyyy and a
     * MONTH (yyyy-MM) as "MMM, yyyy", as the form's date and month fields show them. Any other
     * value, and one that does not parse, is returned as it is.
     */
    public static String getFormattedValue(String dataType, String value) {
        boolean date = "DATE".equals(dataType);
        // Null or "" values, and data types other than DATE and MONTH, are returned before any
        // format is built.
        if (StringUtils.isEmpty(value) || !(date || "MONTH".equals(dataType))) {
            return value;
        }
        // The stored pattern is chosen the same way getInputFieldTypeValue chooses it, so both
        // read the same text format.
        SimpleDateFormat stored = new SimpleDateFormat(Validators.dateFormats.get(date ? TemporalUnit.DAY : TemporalUnit.MONTH), Locale.getDefault());
        // Strict parsing rejects an out-of-range day or month, so such text is returned unchanged
        // instead of being rolled into another date.
        stored.setLenient(false);
        try {
            // The display format uses the default locale, so the month abbreviation in "MMM, yyyy"
            // follows the device language.
            return new SimpleDateFormat(date ? "dd/MM/yyyy" : "MMM, yyyy", Locale.getDefault()).format(stored.parse(value));
        } catch (ParseException e) {
            return value;
        }
    }

    /**
     * Colors only the last character of displayName red, for example the "*" in "Amount *".
     * displayName must not be empty, otherwise the span would start at -1.
     */
    static SpannableStringBuilder getSpannableString(String displayName, Context context) {
        SpannableStringBuilder str = new SpannableStringBuilder(displayName);
        // SPAN_EXCLUSIVE_INCLUSIVE makes text appended right after the last character take the red
        // color too.
        str.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.th_red)), displayName.length() - 1, displayName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return str;
    }

}
