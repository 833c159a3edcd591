/*
 * Pairs the key of a target field with a ValidationModel rule, filled by Gson through the exposed
 * serialized names and passed between Android components as a Parcelable.
 */
package com.solrania.snapnload.ocr.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DisplayConditionModel implements Parcelable {
	@Expose
	@SerializedName("targetFieldKey")
	private String targetFieldKey;

	@Expose
	@SerializedName("validation")
	private ValidationModel validation;

	public static final Parcelable.Creator<DisplayConditionModel> CREATOR = new Parcelable.Creator<DisplayConditionModel>() {
		@Override
		public DisplayConditionModel createFromParcel(Parcel source) {
			return new DisplayConditionModel(source);
		}

		public DisplayConditionModel[] newArray(int size) {
			return new DisplayConditionModel[size];
		}
	};

	protected DisplayConditionModel(Parcel in) {
		// readValue needs the class loader of the stored type, and both fields must be read in the
		// order writeValue wrote them, key first.
		this.targetFieldKey = (String) in.readValue(String.class.getClassLoader());
		this.validation = (ValidationModel) in.readValue(ValidationModel.class.getClassLoader());
	}

	public DisplayConditionModel() {
	}

	public String getTargetFieldKey() {
		return targetFieldKey;
	}

	public void setTargetFieldKey(String targetFieldKey) {
		this.targetFieldKey = targetFieldKey;
	}

	public ValidationModel getValidation() {
		return validation;
	}

	public void setValidation(ValidationModel validation) {
		this.validation = validation;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue tags each entry with its kind, so a null key or validation is written too and
		// read back as null.
		dest.writeValue(this.targetFieldKey);
		dest.writeValue(this.validation);
	}

}
