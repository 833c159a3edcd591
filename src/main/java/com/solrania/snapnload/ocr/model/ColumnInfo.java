/*
 * Describes one form column, its id, name, data type, width and the classes its cells may take, in
 * a form that can be parcelled between Android components.
 */
package com.solrania.snapnload.ocr.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrania.snapnload.ocr.util.CellDataType;

import org.apache.commons.lang.StringUtils;

public class ColumnInfo implements Parcelable {
    public String id;
    public String name;
    public CellDataType type;
    public float width;
    public ColumnClass[] classes;

    protected ColumnInfo(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        // The type travels as its enum name: a null type is written as an empty string and read
        // back as null, while a name CellDataType does not know makes valueOf throw.
        String colInfoTypeStr = in.readString();
        this.type = StringUtils.isNotEmpty(colInfoTypeStr) ? CellDataType.valueOf(colInfoTypeStr) : null;
        this.width = in.readFloat();
        this.classes = in.createTypedArray(ColumnClass.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.type != null ? this.type.toString() : "");
        dest.writeFloat(this.width);
        // Each ColumnClass goes through its own writeToParcel and is rebuilt with
        // ColumnClass.CREATOR on read.
        dest.writeTypedArray(this.classes, flags);
    }

    public static final Parcelable.Creator<ColumnInfo> CREATOR = new Parcelable.Creator<ColumnInfo>() {
        @Override
        public ColumnInfo createFromParcel(Parcel source) {
            return new ColumnInfo(source);
        }

        @Override
        public ColumnInfo[] newArray(int size) {
            return new ColumnInfo[size];
        }
    };
}
