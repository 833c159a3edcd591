/*
 * Holds one row of cells as a list and carries it through a Parcel or a copy. Table data models
 * keep a list of these rows. Cloning copies every cell through deepClone, so edits to the copy's
 * cells do not reach the original.
 */
package com.solrania.snapnload.ocr.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Model to represent data in a row
 *
 */
public class RowDataModel implements Parcelable, Cloneable {
    /**
     * Public and replaced directly, as TableDataModel.initEmpty does.
     */
    public List<CellDataModel> row;

    public RowDataModel() {
        row = new ArrayList<>();
    }

    /**
     * numCols only sets the list's initial capacity; the row still starts empty.
     */
    public RowDataModel(final int numCols) {
        row = new ArrayList<>(numCols);
    }

    protected RowDataModel(Parcel in) {
        row = in.createTypedArrayList(CellDataModel.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(row);
    }

    public static final Creator<RowDataModel> CREATOR = new Creator<RowDataModel>() {
        @Override
        public RowDataModel createFromParcel(Parcel in) {
            return new RowDataModel(in);
        }

        @Override
        public RowDataModel[] newArray(int size) {
            return new RowDataModel[size];
        }
    };

    /**
     * A null source list gives a copy with an empty list, and null cells stay null in the copy.
     */
    @Override
    public RowDataModel clone() {
        final RowDataModel model = new RowDataModel();
        if (this.row != null) {
            for (int i = 0; i < this.row.size(); i++) {
                model.row.add(this.row.get(i) == null ? null : this.row.get(i).deepClone());
            }
        }
        return model;
    }
}
