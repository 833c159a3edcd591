/*
 * Returns the absolute path of expert-graph.pb within the app's internal files directory.
 */
package com.solrania.snapnload.ocr.util;

import android.content.Context;

public class ModelUtil {

    public static String getModelFilePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/expert-graph.pb";
    }
}
