/*
 * Keeps a cell's edited text in its CellDataModel and flags the cell while it differs from the
 * scanned model. Each edit overwrites value, and the comparison with the scanned copy then decides
 * whether the fragment highlights the cell or restores its color.
 */
package com.solrania.snapnload.extraction;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.solrania.snapnload.ocr.model.CellDataModel;

class CellTextWatcher implements TextWatcher {
    final EditClickListener parent;
    private CellDataModel cellDataModel;
    private CellDataModel scannedCellDataModel;
    private String cellDataType;
    private View dataView;

    CellTextWatcher(EditClickListener this$1, CellDataModel cellDataModel, CellDataModel scannedCellDataModel, String cellDataType, View dataView) {
        this.parent = this$1;
        this.cellDataModel = cellDataModel;
        this.scannedCellDataModel = scannedCellDataModel;
        this.cellDataType = cellDataType;
        this.dataView = dataView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The value is stored before the comparison so isSameAs sees the new text. Typing back
        // text that isSameAs matches to the scanned cell removes the highlight again.
        cellDataModel.value = s.toString();
        if (!cellDataModel.isSameAs(scannedCellDataModel, cellDataType)) {
            this.parent.fragment.highlightEditedCell(dataView);
        } else {
            this.parent.fragment.revertHighlightColorForCell(dataView);
        }
    }
}
