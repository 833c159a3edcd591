/*
 * Bundles an orientation, an int count, two float fractions and an int array of rows, and moves
 * them through a Parcel. The fields are written and read in one fixed order. The row array is
 * preceded by an explicit length, which the reader uses to size the array before readIntArray
 * fills it.
 */
package com.solrania.snapnload.ocr.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OcrMetaData implements Parcelable {
    private FormOrientation orientation;
    private int numberOfLinesToIgnoreFromBottom;
    private float fractionOfFormToIgnoreFromBottom;
    private float fractionOfFormToIgnoreFromRight;
    /**
     * Package-private with no accessors; writeToParcel writes null as an empty array, so after a
     * round trip this is never null.
     */
    int[] rowsToIgnore;

    protected OcrMetaData(Parcel in) {
        // The enum goes through Java serialization and is cast back; a null orientation is written
        // as null and read back as null.
        orientation = (FormOrientation) in.readSerializable();
        numberOfLinesToIgnoreFromBottom = in.readInt();
        fractionOfFormToIgnoreFromBottom = in.readFloat();
        fractionOfFormToIgnoreFromRight = in.readFloat();
        // readIntArray reads its own length prefix and throws if it differs from this array's
        // size, so the two writes below must agree.
        rowsToIgnore = new int[in.readInt()];
        in.readIntArray(rowsToIgnore);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.orientation);
        dest.writeInt(this.numberOfLinesToIgnoreFromBottom);
        dest.writeFloat(this.fractionOfFormToIgnoreFromBottom);
        dest.writeFloat(this.fractionOfFormToIgnoreFromRight);
        // For rows {2, 5} this writes 2, then writeIntArray writes its own length 2 and the values
        // 2 and 5; the reader consumes them in the same order.
        dest.writeInt(rowsToIgnore != null ? rowsToIgnore.length : 0);
        dest.writeIntArray(rowsToIgnore != null ? rowsToIgnore : new int[0]);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OcrMetaData> CREATOR = new Creator<OcrMetaData>() {
        @Override
        public OcrMetaData createFromParcel(Parcel in) {
            return new OcrMetaData(in);
        }

        @Override
        public OcrMetaData[] newArray(int size) {
            return new OcrMetaData[size];
        }
    };

    public int getNumberOfLinesToIgnoreFromBottom() {
        return this.numberOfLinesToIgnoreFromBottom;
    }

    public void setNumberOfLinesToIgnoreFromBottom(int numberOfLinesToIgnoreFromBottom) {
        this.numberOfLinesToIgnoreFromBottom = numberOfLinesToIgnoreFromBottom;
    }

    public FormOrientation getOrientation() {
        return orientation;
    }

    public void setOrientation(FormOrientation orientation) {
        this.orientation = orientation;
    }

    public float getFractionOfFormToIgnoreFromBottom() {
        return this.fractionOfFormToIgnoreFromBottom;
    }

    public void setFractionOfFormToIgnoreFromBottom(float fractionOfFormToIgnoreFromBottom) {
        this.fractionOfFormToIgnoreFromBottom = fractionOfFormToIgnoreFromBottom;
    }

    public float getFractionOfFormToIgnoreFromRight() {
        return this.fractionOfFormToIgnoreFromRight;
    }

    public void setFractionOfFormToIgnoreFromRight(float fractionOfFormToIgnoreFromRight) {
        this.fractionOfFormToIgnoreFromRight = fractionOfFormToIgnoreFromRight;
    }
}
