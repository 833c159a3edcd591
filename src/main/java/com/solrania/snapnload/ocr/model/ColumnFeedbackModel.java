/*
 * Tallies feedback for one table column. A cell count rises by one through
 * incrementTotalCellCount, and updateErrorForColumn sets the error figures in one go, replacing
 * the per-class map and counts rather than adding to them. Gson writes the fields under the
 * serialized names, and the Parcelable form lets the object travel inside a FeedbackModel.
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

public class ColumnFeedbackModel implements Parcelable {

    @SerializedName("data_type")
    public String dataType;

    @SerializedName("total_cells")
    private int totalCells = 0;

    @SerializedName("column_index")
    private int columnIndex;

    @SerializedName("column_negatives")
    public int columnNegatives;

    @SerializedName("non_empty_cell_count")
    private int nonEmptyCellCount;

    @SerializedName("negatives_by_class")
    public Map<String, Integer> negativesByClass;

    @SerializedName("connected_characters_negatives")
    public int connectedCharactersNegatives;

    /**
     * Starts with an empty per-class map and zero counts, so a column that is never updated still
     * reports no negatives.
     */
    public ColumnFeedbackModel(int columnIndex, String dataType) {
        this.columnIndex = columnIndex;
        this.dataType = dataType;
        this.negativesByClass = new HashMap<>();
    }

    // To be called after a cell is processed
    public void incrementTotalCellCount() {
        totalCells++;
    }

    /**
     * Keeps the caller's map object itself, so later changes to that map show up here too.
     */
    public void updateErrorForColumn(int columnErrorCount, Map<String, Integer> negativesByClass, int connectedCharErrorCount, int nonEmptyCellCount) {
        this.columnNegatives = columnErrorCount;
        this.negativesByClass = negativesByClass;
        this.connectedCharactersNegatives = connectedCharErrorCount;
        this.nonEmptyCellCount = nonEmptyCellCount;
    }

    public static final Parcelable.Creator<ColumnFeedbackModel> CREATOR = new Parcelable.Creator<ColumnFeedbackModel>() {
        @Override
        public ColumnFeedbackModel createFromParcel(Parcel source) {
            return new ColumnFeedbackModel(source);
        }

        @Override
        public ColumnFeedbackModel[] newArray(int size) {
            return new ColumnFeedbackModel[size];
        }
    };

    // Deserialing
    protected ColumnFeedbackModel(Parcel in) {
        // Reads in exactly the order writeToParcel writes: the data type, four ints, the map's
        // JSON, then the non-empty cell count.
        this.dataType = in.readString();
        this.totalCells = in.readInt();
        this.columnIndex = in.readInt();
        this.columnNegatives = in.readInt();
        this.connectedCharactersNegatives = in.readInt();
        // The per-class map travels as a JSON string; Gson writes a null map as the text null and
        // reads that back as null, so a missing map round-trips unchanged.
        String jsonObj = in.readString();
        Type listType = new TypeToken<Map<String, Integer>>(){}.getType();
        this.negativesByClass = new Gson().fromJson(jsonObj, listType);
        this.nonEmptyCellCount = in.readInt();
    }

    // Serializing
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dataType);
        dest.writeInt(this.totalCells);
        dest.writeInt(this.columnIndex);
        dest.writeInt(this.columnNegatives);
        dest.writeInt(this.connectedCharactersNegatives);
        dest.writeString(new Gson().toJson(this.negativesByClass));
        dest.writeInt(this.nonEmptyCellCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
