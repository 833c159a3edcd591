/*
 * Holds the choice options of an input field, read by Gson from an "options" array whose entries
 * carry "value" and "displayField" keys, and moved between Android components as a Parcelable. The
 * outer class writes its list with writeTypedList and rebuilds it through Option.CREATOR. Each
 * element's bytes therefore come from Option's own write and read methods, which must agree on one
 * order: value, then displayField.
 */
package com.solrania.snapnload.ocr.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Params specific to Input fields.
 */
public class FormInputFieldParams implements Parcelable {


    @SerializedName("options")
    private List<Option> options = null;

    public FormInputFieldParams() {
    }

    protected FormInputFieldParams(Parcel in) {
        // Reads with Option.CREATOR to mirror the writeTypedList call in writeToParcel; changing
        // either side alone corrupts the list.
        options = in.createTypedArrayList(Option.CREATOR);
    }

    public static final Creator<FormInputFieldParams> CREATOR = new Creator<FormInputFieldParams>() {
        @Override
        public FormInputFieldParams createFromParcel(Parcel in) {
            return new FormInputFieldParams(in);
        }

        @Override
        public FormInputFieldParams[] newArray(int size) {
            return new FormInputFieldParams[size];
        }
    };

    public List<Option> getOptions() {
        return options;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(options);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static class Option implements Parcelable {

        @SerializedName("value")
        private String value;
        @SerializedName("displayField")
        private String displayField;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getDisplayField() {
            return displayField;
        }

        public void setDisplayField(String displayField) {
            this.displayField = displayField;
        }

        /**
         * Anything that renders an option through toString shows its display text, and prints null
         * when displayField is unset.
         */
        @Override
        public String toString() {
            return this.displayField;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.value);
            parcel.writeString(this.displayField);
        }

        public Option() {
        }

        /**
         * The read order must match writeToParcel exactly (value, then displayField), because
         * Parcel strings carry no field names.
         */
        protected Option(Parcel in) {
            this.value = in.readString();
            this.displayField = in.readString();
        }

        public static final Creator<Option> CREATOR = new Creator<Option>() {
            @Override
            public Option createFromParcel(Parcel in) {
                return new Option(in);
            }

            @Override
            public Option[] newArray(int size) {
                return new Option[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

    }

}
