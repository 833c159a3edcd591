/*
 * Page orientation, mapped by Gson from lowercase "landscape" and "portrait".
 */
package com.solrania.snapnload.ocr.model;

import com.google.gson.annotations.SerializedName;

public enum FormOrientation {
    @SerializedName("landscape")
    LANDSCAPE,

    @SerializedName("portrait")
    PORTRAIT
}
