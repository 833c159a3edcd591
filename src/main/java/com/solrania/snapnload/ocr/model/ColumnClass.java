/*
 * Holds one class a recognised cell can be assigned: a stored value, a display text and a name,
 * read by Gson under the serialized names and passed between Android components as a Parcelable.
 * Every constructor ends by calling describe(), which fills the two transient fields from the
 * other three. Those fields are never parcelled; they are rebuilt each time one is read.
 */
package com.solrania.snapnload.ocr.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ColumnClass implements Parcelable {
    @SerializedName("value")
    public String value;
    @SerializedName("displayField")
    public String displayField;
    @SerializedName("name")
    public String name;
    /** What a cell stores when this class is picked: value, or name when value is null. */
    public transient String description;
    /** The text a cell shows when this class is picked: displayField, or name when that is null. */
    public transient String translatedString;

    protected ColumnClass(Parcel in) {
        this.value = in.readString();
        this.displayField = in.readString();
        this.name = in.readString();
        describe();
    }

    public ColumnClass(String displayField, String name) {
        this.displayField = displayField;
        this.name = name;
        describe();
    }

    public ColumnClass(String value, String displayField, String name) {
        this.value = value;
        this.displayField = displayField;
        this.name = name;
        describe();
    }

    /**
     * Falls back to name for either field: with value null, displayField "Shown" and name "A",
     * description becomes "A" and translatedString becomes "Shown".
     */
    private void describe() {
        description = value != null ? value : name;
        translatedString = displayField != null ? displayField : name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order value, displayField, name must match the reads in the Parcel
        // constructor.
        dest.writeString(this.value);
        dest.writeString(this.displayField);
        dest.writeString(this.name);
    }

    @Override
    public String toString() {
        return name;
    }

    public static final Parcelable.Creator<ColumnClass> CREATOR = new Parcelable.Creator<ColumnClass>() {
        @Override
        public ColumnClass createFromParcel(Parcel source) {
            return new ColumnClass(source);
        }

        @Override
        public ColumnClass[] newArray(int size) {
            return new ColumnClass[size];
        }
    };
}
