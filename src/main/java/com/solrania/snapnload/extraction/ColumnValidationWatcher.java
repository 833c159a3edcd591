/*
 * Validates a table cell's text after every edit against the rules the page schema gives its
 * column, and shows the outcome as an inline error on the cell's edit text. Columns with no rules
 * are skipped. DATE and MONTH columns go through the date/month check, other columns go through
 * the general table check, and a mandatory column left empty gets a row-aware error last. Each
 * failing path sets the error, makes the view focusable in touch mode and stops.
 */
package com.solrania.snapnload.extraction;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.solrania.forms.utils.TemporalUnit;
import com.solrania.snapnload.R;
import com.solrania.snapnload.inputfields.InputFieldUtils;
import com.solrania.snapnload.ocr.model.ValidationModel;

import java.util.List;

import org.apache.commons.lang.StringUtils;

class ColumnValidationWatcher implements TextWatcher {
    final EditClickListener parent;
    private int column;
    private View dataView;
    /**
     * Row label used in the validation calls and in the mandatory error text; null or empty picks
     * the message that names only the column.
     */
    private String rowValue;

    ColumnValidationWatcher(EditClickListener this$1, int column, View dataView, String rowValue) {
        this.parent = this$1;
        this.column = column;
        this.dataView = dataView;
        this.rowValue = rowValue;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        //validate columns
        List<ValidationModel> validations = this.parent.fragment.pageSchemaModel.getValidationForColumn(this.column);
        // A null rule list means the column has no validation, so nothing runs, not even the
        // mandatory check below.
        if (validations == null) {
            return;
        }
        boolean optional = this.parent.fragment.pageSchemaModel.isOptional(this.column);
        String fieldName = this.parent.fragment.pageSchemaModel.getColumnHeading(this.column);
        // Reads the view itself rather than the Editable passed in; dataView must be an
        // AppCompatEditText or the cast fails.
        String userEnteredValue = ((AppCompatEditText)dataView).getText().toString();
        // Empty text in an optional column returns before any check, so an error set by an earlier
        // edit is not cleared here.
        if (StringUtils.isEmpty(userEnteredValue) && optional) {
            return;
        }

        // The data type is compared case-sensitively, so only exactly "DATE" or "MONTH" take the
        // date path, which is checked with TemporalUnit.DAY.
        if(this.parent.fragment.pageSchemaModel.getDataTypeForColumn(column).equals("DATE")||this.parent.fragment.pageSchemaModel.getDataTypeForColumn(column).equals("MONTH")) {
            InputFieldUtils.InputFieldValidationResponse validationResponse = InputFieldUtils.isTableDateMonthValid(this.parent.fragment.getActivity(), this.parent.fragment.formViewModel, validations, fieldName, this.parent.fragment.pageSchemaModel.getDataTypeForColumn(column), rowValue, optional, userEnteredValue,TemporalUnit.DAY,this.parent.fragment.domainKnowledgeInterface);
            if (!validationResponse.isSuccess) {
                ((AppCompatEditText)dataView).setError(validationResponse.inlineMessage);
                dataView.setFocusableInTouchMode(true);
                return;
            } else {
                ((AppCompatEditText)dataView).setError(null);
            }
        }
        else {
            InputFieldUtils.InputFieldValidationResponse validationResponse = InputFieldUtils.isTableValid(this.parent.fragment.getActivity(), this.parent.fragment.formViewModel, fieldName, this.parent.fragment.pageSchemaModel.getDataTypeForColumn(column), rowValue, optional, validations, userEnteredValue, this.parent.fragment.domainKnowledgeInterface);
            if (!validationResponse.isSuccess) {
                ((AppCompatEditText)dataView).setError(validationResponse.inlineMessage);
                dataView.setFocusableInTouchMode(true);
                return;
            } else {
                ((AppCompatEditText)dataView).setError(null);
            }
        }

        // Reached only after the schema check passed. An empty mandatory cell in row "3" of column
        // "Qty" gets the message naming both, and the error is also logged.
        if (!optional) {
            if (StringUtils.isEmpty(userEnteredValue)) {
                String error;
                if (rowValue==null || rowValue.isEmpty()) {
                    error = this.parent.fragment.getString(R.string.form_table_row_column_mandatory_error, fieldName);
                } else {
                    error = this.parent.fragment.getString(R.string.form_table_row_mandatory_error, rowValue, fieldName);
                }
                this.parent.fragment.domainKnowledgeInterface.log(TableAnalysisFragment.LOG_TAG, error);
                ((AppCompatEditText)dataView).setError(error);
                dataView.setFocusableInTouchMode(true);
                return;
            }
        }
    }
}
