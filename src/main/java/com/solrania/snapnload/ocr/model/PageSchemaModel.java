/*
 * Holds a page's table schema and answers the per-column and per-row questions the scanning code
 * asks. The nested types carry Gson key names. The top object keeps OCR metadata, an index and a
 * table definition. The table definition keeps the column definitions, row count, title and
 * subtitle. Each column definition keeps its data type, validations, preset values, and scan,
 * sticky and optional flags. Many getters fall back to a default when the table definition or
 * column index is missing, but several index straight in. Every Parcel constructor reads its
 * fields in exactly the order its writeToParcel writes them.
 */
package com.solrania.snapnload.ocr.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.solrania.snapnload.ocr.util.CellDataType;

import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Model class to parse Page schema json
 *
 */
public class PageSchemaModel implements Parcelable {

    /**
     * Must be non-null before the orientation, ignore-fraction, ignore-lines or row-scan getters
     * run, since they dereference it without a check.
     */
    private OcrMetaData ocrMetaData;
    private int index;
    private FormTable tableDefinition;

    /**
     * Table part of the schema, filled from the JSON keys named in the annotations; its Parcel
     * form is column list, row count, title, subtitle in that order.
     */
    private static class FormTable implements Parcelable {

        @SerializedName("columnDefinitions")
        ArrayList<ColumnDef> columnDefinitions;

        @SerializedName("numberOfRows")
        int numberOfRows;
        @SerializedName("title")
        String title;
        @SerializedName("subTitle")
        String subTitle;

        FormTable(Parcel in) {
            columnDefinitions = new ArrayList<>();
            // readTypedList fills the list it is given, so the list has to be created first.
            in.readTypedList(columnDefinitions, ColumnDef.CREATOR);
            numberOfRows = in.readInt();
            title = in.readString();
            subTitle = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(columnDefinitions);
            dest.writeInt(numberOfRows);
            dest.writeString(title);
            dest.writeString(subTitle);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<FormTable> CREATOR = new Creator<FormTable>() {
            @Override
            public FormTable createFromParcel(Parcel in) {
                return new FormTable(in);
            }

            @Override
            public FormTable[] newArray(int size) {
                return new FormTable[size];
            }
        };

        /**
         * These fields carry no annotations, so Gson maps them by their own names. Parcel order is
         * id, index, name, dataType, values, the three flags as bytes, then validations.
         */
        private static class ColumnDef implements Parcelable {

            private String id;

            private int index;

            private String name;

            private String dataType;
            private List<ValidationModel> validations;

            /**
             * values to populate the column if we have the values
             */
            private List<ColumnClass> values;

            /**
             * Boolean indicating if we should scan this column or
             * just populate this column from values
             */
            private boolean scan;

            private boolean sticky;

            private boolean optional;


            ColumnDef(Parcel in) {
                id = in.readString();
                index = in.readInt();
                name = in.readString();
                dataType = in.readString();
                values = new ArrayList<>();
                in.readTypedList(values, ColumnClass.CREATOR);
                scan = in.readByte() != 0;
                sticky = in.readByte() != 0;
                optional = in.readByte() != 0;
                validations = new ArrayList<>();
                in.readTypedList(validations, ValidationModel.CREATOR);
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(id);
                dest.writeInt(index);
                dest.writeString(name);
                dest.writeString(dataType);
                // A null list is written as empty, so after a round trip values is an empty list
                // rather than null, and lookups see no preset values.
                dest.writeTypedList(values == null ? Collections.<ColumnClass>emptyList() : values);
                // Each flag is one byte, 1 or 0, read back as true for any nonzero byte.
                dest.writeByte((byte) (scan ? 1 : 0));
                dest.writeByte((byte) (sticky ? 1 : 0));
                dest.writeByte((byte) (optional ? 1 : 0));
                dest.writeTypedList(validations == null ? Collections.<ValidationModel>emptyList() : validations);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<ColumnDef> CREATOR = new Creator<ColumnDef>() {
                @Override
                public ColumnDef createFromParcel(Parcel in) {
                    return new ColumnDef(in);
                }

                @Override
                public ColumnDef[] newArray(int size) {
                    return new ColumnDef[size];
                }
            };
        }

    }

    private static final String DISPLAY_NAME = "name";

    /**
     * Reads ocrMetaData, index and tableDefinition in the order writeToParcel writes them; a null
     * nested object comes back null.
     */
    protected PageSchemaModel(Parcel in) {
        ocrMetaData = in.readParcelable(OcrMetaData.class.getClassLoader());
        index = in.readInt();
        tableDefinition = in.readParcelable(FormTable.class.getClassLoader());
    }

    /**
     * Returns 0 when there is no table definition or column list.
     */
    public int getNumColumns() {
        if (tableDefinition != null && tableDefinition.columnDefinitions != null)
            return tableDefinition.columnDefinitions.size();
        else
            return 0;
    }

    /**
     * The column is not range-checked, so it must be a valid index into a non-null column list.
     * The row only has to be below the number of preset values: with 3 values, row 2 gives true
     * and row 3 gives false.
     */
    public boolean valueForCellExists(int row, int column) {
        List<ColumnClass> columnValues = tableDefinition.columnDefinitions.get(column).values;
        return columnValues != null && columnValues.size() > row;
    }

    /**
     * Same lookup as valueForCellExists, but returns the preset value, or null where that check
     * would be false.
     */
    public ColumnClass getValueForCell(int row, int column) {
        List<ColumnClass> columnValues = tableDefinition.columnDefinitions.get(column).values;
        if (columnValues == null || columnValues.size() <= row)
            return null;
        return columnValues.get(row);
    }

    /**
     * Returns the index of the first sticky column, or -1 if none is sticky; needs a non-null
     * table definition and column list.
     */
    public int getFirstStickyColumn() {
        ArrayList<FormTable.ColumnDef> colDef = tableDefinition.columnDefinitions;
        int cols = colDef.size();
        for (int i = 0; i < cols; i++)
            if (colDef.get(i).sticky) return i;
        return -1;
    }

    public String getTitle() {
        return tableDefinition != null ? tableDefinition.title : null;
    }

    public String getSubTitle() {
        return tableDefinition != null ? tableDefinition.subTitle : null;
    }

    public int getNumRows() {
        return tableDefinition != null ? tableDefinition.numberOfRows : 0;
    }

    /**
     * These four getters delegate to the OCR metadata and need it to be non-null.
     */
    public int getNumberOfLinesToIgnoreFromBottom() {
        return ocrMetaData.getNumberOfLinesToIgnoreFromBottom();
    }

    public FormOrientation getOrientation() {
        return ocrMetaData.getOrientation();
    }

    public float getFractionOfFormToIgnoreFromBottom() {
        return ocrMetaData.getFractionOfFormToIgnoreFromBottom();
    }

    public float getFractionOfFormToIgnoreFromRight() {
        return ocrMetaData.getFractionOfFormToIgnoreFromRight();
    }



    /**
     * Returns null when the index fails isColumnIndexInbound, which also covers a missing table
     * definition or column list.
     */
    public String getDataTypeForColumn(final int omrColumns) {
        if (isColumnIndexInbound(omrColumns))
            return tableDefinition.columnDefinitions.get(omrColumns).dataType;
        else
            return null;
    }

    /**
     * An out-of-range column counts as not optional.
     */
    public boolean isOptional(int columnIndex) {
        if (isColumnIndexInbound(columnIndex))
            return tableDefinition.columnDefinitions.get(columnIndex).optional;
        else
            return false;
    }

    /**
     * The index is not range-checked. The list can be null for a column read from JSON without
     * validations, but after a Parcel round trip it is at least empty.
     */
    public List<ValidationModel> getValidationForColumn(int columnIndex) {
        return tableDefinition.columnDefinitions.get(columnIndex).validations;
    }

    /**
     * Returns an empty string, not null, for an out-of-range column, unlike getDataTypeForColumn.
     */
    public String getColumnHeading(final int omrColumns) {
        return isColumnIndexInbound(omrColumns) ? tableDefinition.columnDefinitions.get(omrColumns).name : "";
    }

    public String getColumnId(final int index) {
        return isColumnIndexInbound(index) ? tableDefinition.columnDefinitions.get(index).id : "";
    }

    /**
     * Linear search from the first column, so with duplicate ids the lowest index wins.
     * StringUtils.equals treats two nulls as equal, so a null id matches the first column whose id
     * is null. No match throws.
     */
    public int getColumnById(final String columnId) throws InvalidKeyException {
        ArrayList<FormTable.ColumnDef> columnDefs = tableDefinition.columnDefinitions;
        int numColumns = columnDefs.size();
        for (int i = 0; i < numColumns; i++) {
            if (StringUtils.equals(columnDefs.get(i).id, columnId))
                return i;
        }
        throw new InvalidKeyException("Column not found for id");
    }

    /**
     * True only for an in-range column with its scan flag set.
     */
    public boolean shouldScanColumn(final int column) {
        return isColumnIndexInbound(column) && tableDefinition.columnDefinitions.get(column).scan;
    }

    /**
     * A row is scanned when it lies in 0 to numberOfRows-1 and is not listed in rowsToIgnore. For
     * example, rowsToIgnore {4,1} with row 1 sorts to {1,4}, the search finds it and the result is
     * false. Row 2 is not found, so the result is true.
     */
    public boolean shouldScanRow(final int row) {
        if (isRowIndexInbound(row)) {
            if (ocrMetaData.rowsToIgnore == null)
                return true;
            else {
                // binarySearch needs sorted input; the sort reorders the metadata's own array in
                // place on each call.
                Arrays.sort(ocrMetaData.rowsToIgnore);
                return Arrays.binarySearch(ocrMetaData.rowsToIgnore, row) < 0;
            }
        }

        return false;
    }

    /**
     * Returns the first column with scan set, and 0 both when none is set and when the table
     * definition is missing, so 0 alone does not show that column 0 scans.
     */
    public int getFirstColumnToScan() {
        if (tableDefinition != null) {
            final ArrayList<FormTable.ColumnDef> cols = tableDefinition.columnDefinitions;
            final int numColumns = cols.size();
            for (int i = 0; i < numColumns; i++) {
                if (cols.get(i).scan) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Valid columns run from 0 to the column count minus 1.
     */
    private boolean isColumnIndexInbound(final int column) {
        return tableDefinition != null && tableDefinition.columnDefinitions != null && column > -1 && column < tableDefinition.columnDefinitions.size();
    }

    /**
     * Bounds the row by numberOfRows rather than by preset values, yet still needs a column list.
     */
    private boolean isRowIndexInbound(final int row) {
        return tableDefinition != null && tableDefinition.columnDefinitions != null && row > -1 && row < tableDefinition.numberOfRows;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the one the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(ocrMetaData, flags);
        dest.writeInt(index);
        dest.writeParcelable(tableDefinition, flags);
    }

    public static final Creator<PageSchemaModel> CREATOR = new Creator<PageSchemaModel>() {
        @Override
        public PageSchemaModel createFromParcel(Parcel in) {
            return new PageSchemaModel(in);
        }

        @Override
        public PageSchemaModel[] newArray(int size) {
            return new PageSchemaModel[size];
        }
    };

    /**
     * Arguments are column then row, the reverse of getValueForCell, and row must not be negative.
     * Returns the preset value's displayField. An out-of-range column, a column with no values, or
     * a row past their end gives an empty string.
     */
    public String getDisplayValue(int column, int row) {
        String value = "";
        if (isColumnIndexInbound(column)) {
            if (tableDefinition.columnDefinitions.get(column).values != null &&
                    !tableDefinition.columnDefinitions.get(column).values.isEmpty() && row < tableDefinition.columnDefinitions.get(column).values.size())
                value = tableDefinition.columnDefinitions.get(column).values.get(row).displayField;
        }
        return value;
    }

    /**
     * Header part holding a column count and its fields; Parcel order is count, then fields.
     */
    private static class HeaderRow implements Parcelable {

        @SerializedName("column_count")
        private int columnCount;

        @SerializedName("fields")
        List<HeaderField> fields;

        HeaderRow(Parcel in) {
            columnCount = in.readInt();
            fields = new ArrayList<>();
            in.readTypedList(fields, HeaderField.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(columnCount);
            dest.writeTypedList(fields);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<HeaderRow> CREATOR = new Creator<HeaderRow>() {
            @Override
            public HeaderRow createFromParcel(Parcel in) {
                return new HeaderRow(in);
            }

            @Override
            public HeaderRow[] newArray(int size) {
                return new HeaderRow[size];
            }
        };

        /**
         * A named header field with a cell data type; Parcel order is name, then type text.
         */
        private static class HeaderField implements Parcelable {

            private String name;

            CellDataType type;

            HeaderField(Parcel in) {
                name = in.readString();
                String type_str = in.readString();
                // A null or empty string leaves the type null; otherwise the text must match a
                // CellDataType constant name, or valueOf throws.
                type = StringUtils.isNotEmpty(type_str) ? CellDataType.valueOf(type_str) : null;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(name);
                // A null type is written as null, which the constructor reads back as a null type.
                dest.writeString(type != null ? type.getName() : null);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<HeaderField> CREATOR = new Creator<HeaderField>() {
                @Override
                public HeaderField createFromParcel(Parcel in) {
                    return new HeaderField(in);
                }

                @Override
                public HeaderField[] newArray(int size) {
                    return new HeaderField[size];
                }
            };
        }
    }
}
