/*
 * Describes one form as an id, a name, input fields, sections and per-page schemas, and carries
 * them through a Parcel. Each list goes out with writeTypedList and is rebuilt by its element
 * type's CREATOR. The Parcel constructor must read in the same order writeToParcel writes: id,
 * name, inputFields, sections, pages.
 */
package com.solrania.snapnload.ocr.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Entire Format schema.
 */
public class FormSchemaModel implements Parcelable {

    private String id; /* Id corresponding to the Form */
    private String name;
    private List<FormInputField> inputFields; /* List of fields that needs to be extracted */
    private List<FormInputFieldSectionModel> sections;
    private List<PageSchemaModel> pages;

    /**
     * Expects pages to hold at least one schema; an empty list makes get(0) throw, and a null list
     * throws NullPointerException.
     */
    public PageSchemaModel getFirstPageSchema() {
        return pages.get(0);
    }

    /**
     * Counts page schemas and needs pages to be non-null; a null written to the Parcel is read
     * back as null here.
     */
    public int getPageSize() {
        return pages.size();
    }

    protected FormSchemaModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        inputFields = in.createTypedArrayList(FormInputField.CREATOR);
        sections = in.createTypedArrayList(FormInputFieldSectionModel.CREATOR);
        pages = in.createTypedArrayList(PageSchemaModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeTypedList(inputFields);
        dest.writeTypedList(sections);
        dest.writeTypedList(pages);
    }

    public static final Creator<FormSchemaModel> CREATOR = new Creator<FormSchemaModel>() {
        @Override
        public FormSchemaModel createFromParcel(Parcel in) {
            return new FormSchemaModel(in);
        }

        @Override
        public FormSchemaModel[] newArray(int size) {
            return new FormSchemaModel[size];
        }
    };

    public String getName() {
        return this.name;
    }

    public String getId() {
        return this.id;
    }

    public List<FormInputField> getInputFields() {
        return this.inputFields;
    }

    public List<FormInputFieldSectionModel> getSections() {
        return this.sections;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
