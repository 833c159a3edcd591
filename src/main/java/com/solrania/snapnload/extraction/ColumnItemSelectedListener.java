/*
 * Reorders a cell's candidate matches when a column class is picked from a spinner, so the picked
 * class always sits first in matches. Nothing else in the cell changes, and clearing the selection
 * does nothing.
 */
package com.solrania.snapnload.extraction;

import android.view.View;
import android.widget.AdapterView;

import com.solrania.snapnload.ocr.model.CellDataModel;
import com.solrania.snapnload.ocr.model.ColumnClass;

import java.util.List;

class ColumnItemSelectedListener implements AdapterView.OnItemSelectedListener {
    private CellDataModel cellDataModel;
    private List<ColumnClass> classes;
    final  EditClickListener parent;

    ColumnItemSelectedListener(EditClickListener this$1, CellDataModel cellDataModel, List classes) {
        this.parent = this$1;
        this.cellDataModel = cellDataModel;
        this.classes = classes;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes classes, not matches. The pick is removed from its old slot first so it
        // is not listed twice: for example, [A,B,C] with C picked gives [C,A,B].
        int index = cellDataModel.matches.indexOf(classes.get(position));
        if (index < 0) {
            // first move this entry to the top
            cellDataModel.matches.add(0, classes.get(position));
        } else {
            cellDataModel.matches.remove(index);
            cellDataModel.matches.add(0, classes.get(position));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
