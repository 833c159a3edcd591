/*
 * Holds one filled form: a timestamp, named input cells, table pages and media, and moves them
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must agree
 * on the order: time, input count, key and cell pairs, pages, then media. Null collections are
 * written as empty ones, so a parcelled copy has collections that are never null but may be empty.
 */
package com.solrania.snapnload.ocr.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormDataModel implements Parcelable, Cloneable {

	private Date time;
	private Map<String, CellDataModel> inputValues;
	private List<TableDataModel> pages;
	private List<MediaModel> media;

	public FormDataModel(Parcel in) {
		long timeVal = in.readLong();
		// Time travels as epoch milliseconds with 0 standing for no time, so any value of 0 or
		// less reads back as a null time.
		if (timeVal > 0L) {
			this.time = new Date(timeVal);
		}
		int inputSize = in.readInt();
		// The count written before the pairs says how many key and cell pairs follow, and each
		// value is read with the CellDataModel class loader right after its key.
		this.inputValues = new HashMap<>(inputSize);
		for (int i = 0; i < inputSize; i++) {
			String key = in.readString();
			CellDataModel val = in.readParcelable(CellDataModel.class.getClassLoader());
			this.inputValues.put(key, val);
		}
		this.pages = new ArrayList<>();
		this.media = new ArrayList<>();
		in.readTypedList(this.pages,TableDataModel.CREATOR);
		in.readTypedList(this.media,MediaModel.CREATOR);
	}

	public static final Parcelable.Creator<FormDataModel> CREATOR =
			new Parcelable.Creator<FormDataModel>() {

				@Override
				public FormDataModel createFromParcel(Parcel source) {
					return new FormDataModel(source);
				}

				@Override
				public FormDataModel[] newArray(int size) {
					return new FormDataModel[size];
				}
			};

	public FormDataModel() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.time != null ? this.time.getTime() : 0L);
		dest.writeInt(this.inputValues != null ? this.inputValues.size() : 0);
		if (this.inputValues != null) {
			for (Map.Entry<String, CellDataModel> entry : this.inputValues.entrySet()) {
				dest.writeString(entry.getKey());
				// writeParcelable stores the class name beside the data, which readParcelable
				// needs in order to find CellDataModel.CREATOR.
				dest.writeParcelable(entry.getValue(), flags);
			}
		}
		dest.writeTypedList( (List<? extends Parcelable>) (this.pages != null ? this.pages : Collections.emptyList()));
		dest.writeTypedList( (List<? extends Parcelable>) (this.media != null ? this.media : Collections.emptyList()));
	}

	/************ GETTER AND SETTER METHODS ********************/

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public Map<String, CellDataModel> getInputValues() {
		return inputValues;
	}

	public void setInputValues(Map<String, CellDataModel> inputValues) {
		this.inputValues = inputValues;
	}

	public List<TableDataModel> getPages() {
		return pages;
	}

	public void setPages(List<TableDataModel> pages) {
		this.pages = pages;
	}

	public List<MediaModel> getMedia() {
		return media;
	}

	public void setMedia(List<MediaModel> media) {
		this.media = media;
	}

}
