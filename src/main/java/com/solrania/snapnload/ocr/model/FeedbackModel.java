/*
 * Gathers feedback on one scanned form: cells scanned, time spent correcting, photo retries with
 * their reasons, and a list holding one ColumnFeedbackModel per column index. The list starts full
 * of nulls, and incrementCellsScanned creates a column's entry on that column's first cell.
 * updateFeedbackForColumn then writes error counts into that entry, so for each column the cell
 * counting has to come first. The totalling methods walk the list and skip columns that never got
 * an entry.
 */
package com.solrania.snapnload.ocr.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackModel implements Parcelable {

    @SerializedName("total_cells_scanned")
    private int totalCellsScanned;

    @SerializedName("correction_time_millis")
    private long correctionTimeMillis;      // Time spent doing correction, in Milli Secs

    @SerializedName("columns_feedback")
    private List<ColumnFeedbackModel> columnsFeedback;

    @SerializedName("form_id")
    private String formId;

    @SerializedName("form_name")
    private String formName;

    @SerializedName("num_photo_retries")
    private int numberOfPhotoRetries;

    @SerializedName("retry_reasons")
    private List<String> retryReasons;

    /**
     * An ArrayList built with a capacity still has size zero, so the nulls are added to make set
     * and get work by column index; 3 columns give [null, null, null].
     */
    public FeedbackModel(int numberOfColumns) {
        columnsFeedback = new ArrayList<>(numberOfColumns);
        for (int i = 0; i < numberOfColumns; i++) {
            columnsFeedback.add(null);
        }
    }

    public void setTotalCellsScanned(int totalCellsScanned) {
        this.totalCellsScanned = totalCellsScanned;
    }

    public void setColumnsFeedback(List<ColumnFeedbackModel> columnsFeedback) {
        this.columnsFeedback = columnsFeedback;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getFormName() {
        return this.formName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.totalCellsScanned);
        dest.writeLong(this.correctionTimeMillis);
        dest.writeTypedList(this.columnsFeedback);
        dest.writeString(this.formId);
        dest.writeString(this.formName);
        dest.writeInt(this.numberOfPhotoRetries);
        dest.writeStringList(this.retryReasons);
    }

    public long getCorrectionTimeMillis() {
        return this.correctionTimeMillis;
    }

    public void setCorrectionTimeMillis(long correctionTimeMillis) {
        // Clamps to zero: -250 is stored as 0, while 1200 stays 1200.
        if (correctionTimeMillis > 0)
            this.correctionTimeMillis = correctionTimeMillis;
        else
            this.correctionTimeMillis = 0;
    }

    public int getTotalCellsScanned() {
        return this.totalCellsScanned;
    }

    /**
     * Sums columnNegatives over the columns that have an entry; a list holding only nulls gives 0.
     */
    public int getTotalNegatives() {
        int total = 0;
        if (columnsFeedback != null) {
            for (int i = 0; i < columnsFeedback.size(); i++) {
                ColumnFeedbackModel columnFeedbackModel = columnsFeedback.get(i);
                if (columnFeedbackModel != null)
                    total += columnFeedbackModel.columnNegatives;
            }
        }
        return total;
    }

    /**
     * Merges the per-class negatives of every column whose data type equals the argument: {A=2}
     * and {A=3, B=1} give {A=5, B=1}.
     */
    public Map<String, Integer> getNegativesMap(String dataType) {
        Map<String, Integer> negatives = new HashMap<String, Integer>();
        if (columnsFeedback != null) {
            for (int i = 0; i < columnsFeedback.size(); i++) {
                ColumnFeedbackModel cfm = columnsFeedback.get(i);
                if (cfm != null && cfm.dataType.equals(dataType)) {
                    if (cfm.negativesByClass != null) {
                        modifyEntriesForColumnFeedback(negatives, cfm);
                    }
                }
            }
        }
        return negatives;
    }

    // Adds the column's per-class negatives into the running totals
    private void modifyEntriesForColumnFeedback(Map<String, Integer> negatives, ColumnFeedbackModel columnFeedbackModel) {
        for (Map.Entry<String, Integer> cpe : columnFeedbackModel.negativesByClass.entrySet()) {
            if (negatives.containsKey(cpe.getKey())) {
                negatives.put(cpe.getKey(),
                    cpe.getValue() + negatives.get(cpe.getKey()));
            } else {
                negatives.put(cpe.getKey(), cpe.getValue());
            }
        }
    }

    public void updateFeedbackForColumn(int columnIndex, int columnErrors, Map<String, Integer> negativesByClass, int connectedCharErrorCount, int nonEmptyCellCount) {
        try {
            // A column never reached by incrementCellsScanned has a null entry, and an index past
            // the list size throws; either failure is logged and the update is dropped.
            ColumnFeedbackModel cfm = columnsFeedback.get(columnIndex);
            cfm.updateErrorForColumn(columnErrors, negativesByClass, connectedCharErrorCount, nonEmptyCellCount);
        } catch (Exception e) {
            Log.e("FeedbackModelTag", "Error while updating feedback for column", e);
        }

    }

    public void incrementCellsScanned(Object obj, PageSchemaModel pageSchemaModel) {
        // The total rises for any object, but only a CellDataModel also counts toward its column.
        this.totalCellsScanned++;
        if (obj instanceof CellDataModel) {
            CellDataModel cellDataModel = (CellDataModel) obj;
            try {
                // The entry's data type is taken from the page schema when the first cell of that
                // column arrives.
                if (columnsFeedback.get(cellDataModel.column) == null) {
                    ColumnFeedbackModel cfm = new ColumnFeedbackModel(cellDataModel.column, pageSchemaModel.getDataTypeForColumn(cellDataModel.column));
                    columnsFeedback.set(cellDataModel.column, cfm);
                }
                // An index outside the list makes get throw; the catch drops that, so only the
                // total has risen.
                columnsFeedback.get(cellDataModel.column).incrementTotalCellCount();
            } catch (Exception e) { }
        }
    }

    /**
     * Adds up the entry values; an empty list gives 0.
     */
    public static int getTotalClassNegativesFromMap(List<? extends Map.Entry<String, Integer>> entries) {
        int total = 0;
        for (Map.Entry<String, Integer> entry : entries) {
            total += entry.getValue();
        }
        return total;
    }

    /**
     * Sums the connected-character negatives per column, skipping columns without an entry.
     */
    public int getTotalConnectedCharErrorCount() {
        int total = 0;
        if (columnsFeedback != null) {
            for (int i = 0; i < columnsFeedback.size(); i++) {
                ColumnFeedbackModel columnFeedbackModel = columnsFeedback.get(i);
                if (columnFeedbackModel != null)
                    total += columnFeedbackModel.connectedCharactersNegatives;
            }
        }
        return total;
    }

    public static final Parcelable.Creator<FeedbackModel> CREATOR = new Parcelable.Creator<FeedbackModel>() {
        @Override
        public FeedbackModel createFromParcel(Parcel source) {
            return new FeedbackModel(source);
        }

        @Override
        public FeedbackModel[] newArray(int size) {
            return new FeedbackModel[size];
        }
    };

    // Deserialing
    protected FeedbackModel(Parcel in) {
        this.totalCellsScanned = in.readInt();
        this.correctionTimeMillis = in.readLong();
        // Null column entries written by writeTypedList come back as nulls, so the list keeps its
        // indices; the reads follow the write order exactly.
        this.columnsFeedback = new ArrayList<>();
        in.readTypedList(this.columnsFeedback, ColumnFeedbackModel.CREATOR);
        this.formId = in.readString();
        this.formName = in.readString();
        this.numberOfPhotoRetries = in.readInt();
        // readStringList fills the list it is given, so an empty list is created first.
        this.retryReasons = new ArrayList<>();
        in.readStringList(this.retryReasons);
    }

    public List<ColumnFeedbackModel> getColumnsFeedback() {
        return this.columnsFeedback;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setNumberOfPhotoRetries(int numberOfPhotoRetries) {
        this.numberOfPhotoRetries = numberOfPhotoRetries;
    }

    public void setRetryReasons(List<String> retryReasons) {
        this.retryReasons = retryReasons;
    }
}
