/*
 * Read-only grouping of a title, a subtitle and a list of strings, passed between components as a
 * Parcelable. With no setters, an instance is either empty from the no-arg constructor or filled
 * from a Parcel.
 */
package com.solrania.snapnload.ocr.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FormInputFieldSectionModel implements Parcelable {
    private String title;
    private String subTitle;
    private List<String> fields;

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public List<String> getFields() {
        return fields;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.title);
        parcel.writeString(this.subTitle);
        parcel.writeStringList(this.fields);
    }

    public FormInputFieldSectionModel() {
    }

    /**
     * Reads title, subTitle and fields in the order writeToParcel writes them; a null list is
     * written as a marker and comes back null.
     */
    protected FormInputFieldSectionModel(Parcel in) {
        this.title = in.readString();
        this.subTitle = in.readString();
        this.fields = in.createStringArrayList();
    }

    public static final Creator<FormInputFieldSectionModel> CREATOR = new Creator<FormInputFieldSectionModel>() {
        @Override
        public FormInputFieldSectionModel createFromParcel(Parcel in) {
            return new FormInputFieldSectionModel(in);
        }

        @Override
        public FormInputFieldSectionModel[] newArray(int size) {
            return new FormInputFieldSectionModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
