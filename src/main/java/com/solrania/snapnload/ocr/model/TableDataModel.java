/*
 * Holds a page's table of cells as a list of rows and tells observers about single-cell updates.
 * initEmpty builds a full grid; cells are then read by row and column or by column.
 * setCellDataModel replaces a cell and can notify registered observers with it. The row list and
 * synced flag go through the Parcel.
 */
package com.solrania.snapnload.ocr.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class TableDataModel extends Observable implements Parcelable, Cloneable {
    private List<RowDataModel> rowData;

    /**
     * Not written to the Parcel, so it is null after a round trip.
     */
    public Integer page;
    public boolean isSynced = false;

    public TableDataModel() {
        rowData = new ArrayList<>();
    }

    protected TableDataModel(Parcel in) {
        rowData = in.createTypedArrayList(RowDataModel.CREATOR);
        isSynced = in.readByte() != 0;
    }

    public static final Creator<TableDataModel> CREATOR = new Creator<TableDataModel>() {
        @Override
        public TableDataModel createFromParcel(Parcel in) {
            return new TableDataModel(in);
        }

        @Override
        public TableDataModel[] newArray(int size) {
            return new TableDataModel[size];
        }
    };

    /**
     * Builds rows by cols fresh cells, each given its own row and column. For example,
     * initEmpty(2,3) gives 2 rows of 3 cells, from (0,0) to (1,2).
     */
    public static TableDataModel initEmpty(int rows, int cols) {

        TableDataModel tableDataModel = new TableDataModel();
        for (int i = 0; i < rows; i++) {
            RowDataModel rowDataModel = new RowDataModel();
            List<CellDataModel> row = new ArrayList<>(cols);
            for (int j = 0; j < cols; j++) {
                CellDataModel model = new CellDataModel();
                model.column = j;
                model.row = i;
                row.add(model);
            }
            rowDataModel.row = row;
            tableDataModel.addRow(rowDataModel);
        }

        return tableDataModel;
    }


    /**
     * Adds one entry per row, with null where a row has no cell at col, so for col >= 0 the size
     * equals the row count. For example, rows of 3, 1 and 3 cells with col 2 give [cell, null,
     * cell]. A negative col gives an empty list.
     */
    public List<CellDataModel> getColumnDataModels(int col) {
        List<CellDataModel> columnModels = new ArrayList<>();
        if (rowData != null && col >= 0)
            for (int i = 0; i < rowData.size(); i++) {
                if (col < rowData.get(i).row.size()) {
                    columnModels.add(rowData.get(i).row.get(col));
                } else {
                    columnModels.add(null);
                }
            }
        return columnModels;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(rowData);
        dest.writeByte((byte) (isSynced ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keeps the given list itself, so later changes to that list show in this model.
     */
    public TableDataModel(List<RowDataModel> rowData) {
        this.rowData = rowData;
    }

    /**
     * Copies the rows (each cloned) and the synced flag; the page is not copied.
     */
    @Override
    public TableDataModel clone(){
        final TableDataModel tableDataModel = new TableDataModel();
        if (this.rowData != null) {
            for (int i = 0; i < this.rowData.size(); i++) {
                tableDataModel.rowData.add(this.rowData.get(i).clone());
            }
        }
        tableDataModel.isSynced = this.isSynced;
        return tableDataModel;
    }

    /**
     * Any failure, such as an out-of-range row or column or a null row list, becomes a null
     * result.
     */
    public CellDataModel getCellDataModelForRowAndCol(int row, int column) {
        try {
            return rowData.get(row).row.get(column);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Puts the cell at its own row and column; with notify, the observers are sent the cell.
     */
    public void setCellDataModel(CellDataModel cellDataModel, boolean notify) {
        // set replaces an existing slot and does not grow the row, so the cell's row and column
        // must already be in range.
        rowData.get(cellDataModel.row).row.set(cellDataModel.column, cellDataModel);
        if (notify) {
            // Observable only notifies after setChanged, so it must come first.
            setChanged();
            notifyObservers(cellDataModel);
        }
    }

    public void addRow(RowDataModel row) {
        rowData.add(row);
    }

    /**
     * Throws for an out-of-range index instead of returning null.
     */
    public RowDataModel getRow(int row) {
        return rowData.get(row);
    }

    public int getTableSize(){
        return rowData==null?0:rowData.size();
    }

    public List<RowDataModel> getRowData() {
        return this.rowData;
    }
}
