/*
 * Names a corner of the form, read by Gson from its snake_case key, and maps that corner to the
 * vertical and horizontal Side meeting there.
 */
package com.solrania.snapnload.ocr.model;

import androidx.core.util.Pair;

import com.google.gson.annotations.SerializedName;

public enum FormQuadrant {
    @SerializedName("top_left")
    TOP_LEFT("top_left"),

    @SerializedName("top_right")
    TOP_RIGHT("top_right"),

    @SerializedName("bottom_left")
    BOTTOM_LEFT("bottom_left"),

    @SerializedName("bottom_right")
    BOTTOM_RIGHT("bottom_right");

    private final String name;

    FormQuadrant(String name) {
        this.name = name;
    }

    /**
     * First element is TOP or BOTTOM and second LEFT or RIGHT, e.g. BOTTOM_RIGHT gives (BOTTOM,
     * RIGHT); each of the four constants has a branch, so null comes back only for a constant
     * without one.
     */
    public Pair<Side, Side> getPairOfSides() {
        if (this == TOP_LEFT) {
            return Pair.create(Side.TOP, Side.LEFT);
        }

        if (this == TOP_RIGHT) {
            return Pair.create(Side.TOP, Side.RIGHT);
        }

        if (this == FormQuadrant.BOTTOM_LEFT) {
            return Pair.create(Side.BOTTOM, Side.LEFT);
        }

        if (this == FormQuadrant.BOTTOM_RIGHT) {
            return Pair.create(Side.BOTTOM, Side.RIGHT);
        }

        return null;
    }
}
