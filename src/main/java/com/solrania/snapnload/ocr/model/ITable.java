/*
 * Accessors for a table's id and name, its row and column counts, a list of ColumnInfo, and four
 * double values for start and end X and Y positions. The id has a getter but no setter.
 */
package com.solrania.snapnload.ocr.model;

import java.util.List;

public interface ITable {

    public String getId();

    public String getName();

    public void setName(String name);

    public int getNumRows();

    public void setNumRows(int numRows);

    public int getNumColumns();

    public void setNumColumns(int numColumns);

    public double getTableStartXPositionRatio();

    public void setTableStartXPositionRatio(double tableStartXPositionRatio);

    public double getTableStartYPositionRatio();

    public void setTableStartYPositionRatio(double tableStartYPositionRatio);

    public double getTableEndXPositionRatio();

    public void setTableEndXPositionRatio(double tableEndXPositionRatio);

    public double getTableEndYPositionRatio();

    public void setTableEndYPositionRatio(double tableEndYPositionRatio);

    public List<ColumnInfo> getColumns();

    public void setColumns(List<ColumnInfo> columns);
}
