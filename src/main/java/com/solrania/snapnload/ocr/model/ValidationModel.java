/*
 * Describes one validation rule for a column: whether a value is mandatory, a target, an operator
 * with string parameters, and error messages with their languages. Gson fills it from the JSON
 * keys named in the annotations. In the Parcel, mandatory is written as a boxed value so that
 * null, true and false all survive. The two lists are written so that a null list comes back null.
 */
package com.solrania.snapnload.ocr.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ValidationModel implements Parcelable {

    /**
     * Boxed, so a missing JSON key stays null and is told apart from false.
     */
    @SerializedName("mandatory")
    private Boolean mandatory;
    @SerializedName("target")
    private String target;
    @SerializedName("operator")
    private String operator;
    @SerializedName("params")
    private List<String> params = null;
    @SerializedName("errorMessages")
    private List<ErrorMsg> errorMessages = null;

    public ValidationModel() {
    }

    public Boolean getMandatory() {
        return mandatory;
    }

    public void setMandatory(Boolean mandatory) {
        this.mandatory = mandatory;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public List<String> getParams() {
        return params;
    }

    public void setParams(List<String> params) {
        this.params = params;
    }

    /**
     * Returns errorMessages, which is null when the JSON has none.
     */
    public List<ErrorMsg> getErrorMsg() {
        return errorMessages;
    }


    /**
     * Reads in the order writeToParcel writes: mandatory, target, operator, params, errorMessages.
     */
    protected ValidationModel(Parcel in) {
        mandatory = (Boolean) in.readValue(Boolean.class.getClassLoader());
        target = in.readString();
        operator = in.readString();
        params = in.createStringArrayList();
        errorMessages = in.createTypedArrayList(ErrorMsg.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mandatory);
        dest.writeString(target);
        dest.writeString(operator);
        dest.writeStringList(params);
        dest.writeTypedList(errorMessages);
    }

    public static final Parcelable.Creator<ValidationModel> CREATOR = new Parcelable.Creator<ValidationModel>() {
        @Override
        public ValidationModel createFromParcel(Parcel in) {
            return new ValidationModel(in);
        }

        @Override
        public ValidationModel[] newArray(int size) {
            return new ValidationModel[size];
        }
    };

    /**
     * One message paired with its language; Parcel order is language, then message.
     */
    public static class ErrorMsg implements Parcelable {

        @SerializedName("language")
        private String language;
        @SerializedName("message")
        private String message;

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public ErrorMsg() {
        }

        protected ErrorMsg(Parcel in) {
            language = in.readString();
            message = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(language);
            dest.writeString(message);
        }

        public static final Parcelable.Creator<ErrorMsg> CREATOR = new Parcelable.Creator<ErrorMsg>() {
            @Override
            public ErrorMsg createFromParcel(Parcel in) {
                return new ErrorMsg(in);
            }

            @Override
            public ErrorMsg[] newArray(int size) {
                return new ErrorMsg[size];
            }
        };
    }
}
