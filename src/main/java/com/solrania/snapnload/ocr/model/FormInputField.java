/*
 * Holds one form field's definition as read from JSON, with getters for every field except
 * actions. It turns the field into a Parcel and back in one fixed order: five strings, then
 * params, validations, the display condition and actions. The nested models go through their own
 * Parcelable code.
 */
package com.solrania.snapnload.ocr.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One input field of a form schema (the "inputFields" entries), read from JSON through the
 * serialized names and passed between components as a Parcelable.
 */
public class FormInputField implements Parcelable {

    @SerializedName("key")
    private String key;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    /** TEXT, NUMBER, DECIMAL, DATE, MONTH, ENTITY, MATERIAL, DATASET/<code>, ... */
    @SerializedName("dataType")
    private String dataType;
    /** A FormInputFieldType name: BASIC, SINGLE_SELECT, MULTI_SELECT, ... */
    @SerializedName("type")
    private String type;
    @SerializedName("params")
    private FormInputFieldParams params;
    @SerializedName("validations")
    private List<ValidationModel> validations;
    @SerializedName("displayCondition")
    private DisplayConditionModel displayCondition;
    @SerializedName("actions")
    private List<FormActionModel> actions;

    /**
     * Leaves every field null, for Gson to fill from the JSON names.
     */
    public FormInputField() {
    }

    /**
     * The read order must match writeToParcel. Null values and lists come back null.
     */
    protected FormInputField(Parcel in) {
        key = in.readString();
        name = in.readString();
        description = in.readString();
        dataType = in.readString();
        type = in.readString();
        // readParcelable needs the class loader of the nested type to rebuild it.
        params = in.readParcelable(FormInputFieldParams.class.getClassLoader());
        // createTypedArrayList pairs with writeTypedList and rebuilds each element through that
        // model's CREATOR.
        validations = in.createTypedArrayList(ValidationModel.CREATOR);
        displayCondition = in.readParcelable(DisplayConditionModel.class.getClassLoader());
        actions = in.createTypedArrayList(FormActionModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Swapping two string writes here would quietly exchange their values on read, and a
        // change in any nested write shifts every field read after it.
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(dataType);
        dest.writeString(type);
        // flags are passed on so that the nested model is written in the same context.
        dest.writeParcelable(params, flags);
        dest.writeTypedList(validations);
        dest.writeParcelable(displayCondition, flags);
        dest.writeTypedList(actions);
    }

    /**
     * Parcel reads look up this static CREATOR to rebuild FormInputField objects and arrays of
     * them.
     */
    public static final Creator<FormInputField> CREATOR = new Creator<FormInputField>() {
        @Override
        public FormInputField createFromParcel(Parcel in) {
            return new FormInputField(in);
        }

        @Override
        public FormInputField[] newArray(int size) {
            return new FormInputField[size];
        }
    };

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getDataType() {
        return dataType;
    }

    public String getType() {
        return type;
    }

    public FormInputFieldParams getParams() {
        return params;
    }

    public List<ValidationModel> getValidations() {
        return validations;
    }

    public DisplayConditionModel getDisplayCondition() {
        return displayCondition;
    }

    @Override
    public int describeContents() {
        // 0 means that no file descriptors are written into the parcel.
        return 0;
    }
}
