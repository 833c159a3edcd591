/*
 * Callback through which field views report to their host: getInputFieldValues on each value
 * change, with a null model when invalid, and handleInputFieldErrorMap to set or clear an error by
 * field key.
 */
package com.solrania.snapnload.inputfields;

import com.solrania.snapnload.ocr.model.CellDataModel;
import com.solrania.snapnload.ocr.model.FormInputField;

public interface InputFieldListener {
    void handleInputFieldErrorMap(boolean isError, String key, String errorMessage);
    void getInputFieldValues(boolean isValid, FormInputField formInputField, CellDataModel cellDataModel);
}
