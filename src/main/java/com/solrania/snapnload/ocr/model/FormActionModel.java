/*
 * Describes an action on a form as a type, a subtype and a map of string data. Gson reads it under
 * the serialized names, and it is parcelled with the map sent as a JSON string. deepCopy gives a
 * copy whose map can change without touching the source.
 */
package com.solrania.snapnload.ocr.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class FormActionModel implements Parcelable {
	@SerializedName("type")
	private String type;

	@SerializedName("subtype")
	private String subtype;

	@SerializedName("data")
	private Map<String, String> data;

	public static final Parcelable.Creator<FormActionModel> CREATOR = new Parcelable.Creator<FormActionModel>() {
		@Override
		public FormActionModel createFromParcel(Parcel source) {
			return new FormActionModel(source);
		}

		@Override
		public FormActionModel[] newArray(int size) {
			return new FormActionModel[size];
		}
	};

	// Deserialising
	private FormActionModel(Parcel in) {
		this.type = in.readString();
		this.subtype = in.readString();
		String jsonObj = in.readString();
		Type listType = new TypeToken<Map<String, String>>(){}.getType();
		// The JSON written by writeToParcel is always an object, so the map read back here is
		// never null.
		this.data = new Gson().fromJson(jsonObj, listType);
	}

	private FormActionModel() {
	}

	// Custom implementation of clone()
	public FormActionModel deepCopy() {
		// Strings are immutable, so copying keys and values by reference is enough to make the
		// copy independent.
		FormActionModel formActionModel = new FormActionModel();
		formActionModel.setType(this.getType());
		formActionModel.setSubtype(this.getSubtype());
		Map<String, String> dataMap = null;
		// Entries are copied into a new HashMap one by one; a null or an empty source map both
		// give an empty map, never null.
		if (this.getData() != null && !this.getData().isEmpty()) {
			dataMap = new HashMap<>();
			for (Map.Entry<String, String> entry : this.getData().entrySet()) {
				dataMap.put(entry.getKey(), entry.getValue());
			}
			formActionModel.setData(dataMap);
		} else {
			formActionModel.setData(new HashMap<String, String>());
		}

		return formActionModel;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.type);
		dest.writeString(this.subtype);
		// Replacing a null map here also changes this object, which from then on holds an empty
		// map.
		if (this.data == null) {
			this.data = new HashMap<>();
		}
		dest.writeString(new Gson().toJson(this.data));
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	public Map<String, String> getData() {
		return data;
	}

	public void setData(Map<String, String> data) {
		this.data = data;
	}

}
