package com.solrania.snapnload.extraction;

import android.content.Context;

import androidx.annotation.NonNull;

import com.solrania.snapnload.R;
import com.solrania.snapnload.ocr.model.CellDataModel;
import com.solrania.snapnload.ocr.model.ColumnClass;
import com.solrania.snapnload.ocr.model.PageSchemaModel;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.opencv.core.Point;

/**
 * The column sheet opened from a cell of the table: one row per scanned row of the column, with
 * the cell's image in OCR mode and an input to correct it, built by EditClickListener. Closing it
 * validates the column and writes it back to the table.
 */
public class VerificationBottomSheetDialogPresenter extends VerificationBottomSheetDialog {

    private final List<CellDataModel> cells;
    private final TableAnalysisFragment fragment;

    /**
     * cells are the column's part of the fragment's table model. The rows are read from the
     * fragment itself, whose pointsMatrix, original model and cells' possible values give the
     * same data as pointsMatrix, originals and possibleClasses.
     */
    public VerificationBottomSheetDialogPresenter(@NonNull Context context, int column, List<LinkedList<Point>> pointsMatrix,
                                                  List<CellDataModel> cells, List<CellDataModel> originals,
                                                  List<ColumnClass> possibleClasses, TableAnalysisFragment fragment) {
        super(context);
        setColumn(column);
        this.cells = cells;
        this.fragment = fragment;
    }

    /**
     * Shows the sheet for the column; in verify mode an unscanned column hands on to the next
     * scanned one. Returns true, showing nothing, when every column is verified already, the
     * table has no rows, or no scanned column is left; the caller then cancels the sheet.
     * cellText, the tapped cell's text, is what the caller puts back if the sheet empties the cell.
     */
    public boolean show(String cellText, boolean allColumnsVerified) {
        PageSchemaModel schema = fragment.pageSchemaModel;
        boolean verifying = Objects.equals(fragment.tableLayout.getTag(R.string.table_verify_mode), true);
        int col = getColumn();
        while (verifying && col < schema.getNumColumns() && !schema.shouldScanColumn(col)) {
            col++;
        }
        if (allColumnsVerified || cells.isEmpty() || col >= schema.getNumColumns() || !schema.shouldScanColumn(col)) {
            return true;
        }
        new EditClickListener(fragment).setupColumnBottomSheet(verifying, col, this);
        return false;
    }
}
