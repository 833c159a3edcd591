/*
 * Wraps a list of page schemas and carries it through a Parcel. The no-arg constructor starts with
 * an empty list, so a fresh instance never returns null from getForms.
 */
package com.solrania.snapnload.ocr.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FormsConfigModel implements Parcelable {

    private ArrayList<PageSchemaModel> forms;

    public FormsConfigModel() {
        forms = new ArrayList<>();
    }

    protected FormsConfigModel(Parcel in) {
        forms = in.createTypedArrayList(PageSchemaModel.CREATOR);
    }

    public static final Creator<FormsConfigModel> CREATOR = new Creator<FormsConfigModel>() {
        @Override
        public FormsConfigModel createFromParcel(Parcel in) {
            return new FormsConfigModel(in);
        }

        @Override
        public FormsConfigModel[] newArray(int size) {
            return new FormsConfigModel[size];
        }
    };

    /**
     * Returns the field itself, so callers who change the list change this object.
     */
    public List<PageSchemaModel> getForms() {
        return this.forms;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(forms);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
