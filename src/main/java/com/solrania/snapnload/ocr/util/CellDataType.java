/*
 * Defines three cell data types whose Gson serialised form and getName value are the same
 * lowercase word.
 */
package com.solrania.snapnload.ocr.util;

import com.google.gson.annotations.SerializedName;

public enum CellDataType {
    @SerializedName("text")
    text("text"),
    @SerializedName("number")
    number("number"),
    @SerializedName("date")
    date("date");

    private final String name;

    CellDataType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
