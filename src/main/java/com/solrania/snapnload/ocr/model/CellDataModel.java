package com.solrania.snapnload.ocr.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;

/**
 * A recognised cell. column, row, matches, possibleValues, isUserEdited and translatedData are
 * transient, so Gson and Java serialization skip them. The parcel carries column, row, value, displayField and matches, but
 * not possibleValues.
 */
public class CellDataModel implements Parcelable {

    public static final String TEXT_DATA_TYPE = "TEXT";
    public static final String DECIMAL_DATA_TYPE = "DECIMAL";
    public static final String NUMBER_DATA_TYPE = "NUMBER";
    public static final String DATE_DATA_TYPE = "DATE";
    public static final String MONTH_DATA_TYPE = "MONTH";
    public static final String DATASET_DATA_TYPE_SUFFIX = "DATASET/";
    public static final String ENTITY_DATA_TYPE = "ENTITY";
    public static final String USER_DATA_TYPE = "USER";
    public static final String MATERIAL_DATA_TYPE = "MATERIAL";

    public transient int column;
    public transient int row;

    public String value;
    public String displayField;

    public transient LinkedList<ColumnClass> matches = new LinkedList<>();  // Classes detected for this cell, could be more than one

    public transient List<ColumnClass> possibleValues = new ArrayList<>();

    /** True while the user's edit of the cell differs from its first value. */
    public transient boolean isUserEdited;

    /** The text, in the user's language, of the class picked for the cell. */
    public transient String translatedData;

    public CellDataModel() { }


    /**
     * Reads in the same order writeToParcel writes: column, row, value, displayField, matches.
     * readTypedList fills the list already created by the field initializer.
     */
    private CellDataModel(Parcel in) {
        this.column = in.readInt();
        this.row = in.readInt();
        this.value = in.readString();
        this.displayField = in.readString();
        in.readTypedList(this.matches, ColumnClass.CREATOR);
    }

    public boolean isValueEmpty() {
        return StringUtils.isEmpty(value);
    }

    /**
     * The matches list is copied, but its ColumnClass objects are shared with this cell.
     * possibleValues is not copied, so the clone starts with an empty list.
     */
    public CellDataModel deepClone() {
        CellDataModel clone = new CellDataModel();
        clone.column = column;
        clone.row = row;
        clone.value = value;
        clone.displayField = displayField;
        if (matches != null) {
            clone.matches = (LinkedList<ColumnClass>) matches.clone();
        } else
            clone.matches = null;
        return clone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.column);
        dest.writeInt(this.row);
        dest.writeString(this.value);
        dest.writeString(this.displayField);
        dest.writeTypedList(this.matches);
    }

    public static final Parcelable.Creator<CellDataModel> CREATOR = new Parcelable.Creator<CellDataModel>() {
        @Override
        public CellDataModel createFromParcel(Parcel source) {
            return new CellDataModel(source);
        }

        @Override
        public CellDataModel[] newArray(int size) {
            return new CellDataModel[size];
        }
    };

    /**
     * Only NUMBER and TEXT compare values, as exact strings, so "1.0" and "1" differ. Any other
     * type returns false even for identical values. A null dataType throws.
     */
    public boolean isSameAs(CellDataModel otherCellDataModel, String dataType) {
        if (dataType.equals(NUMBER_DATA_TYPE)) {
            return Objects.equals(this.value, otherCellDataModel.value);
        }
        if (dataType.equals(TEXT_DATA_TYPE)) {
            return Objects.equals(this.value, otherCellDataModel.value);
        }

        return false;
    }

    /**
     * False both when matches is null and when it is empty.
     */
    public boolean hasMatches() {
        return this.matches != null && !this.matches.isEmpty();
    }
}
