package com.solrania.snapnload.util;

import android.content.Context;
import android.widget.TableRow;

/**
 * Utility methods for views
 *
 */
public class ViewUtil {

    private ViewUtil() {
    }

    /**
     * Get table row layout params with the width and height of the given dimension resources
     *
     * @param context
     * @return
     */
    public static TableRow.LayoutParams getLayoutParamsForTableRow(Context context, int widthDimen, int heightDimen) {
        int width = (int) context.getResources().getDimension(widthDimen);
        int height = (int) context.getResources().getDimension(heightDimen);
        return new TableRow.LayoutParams(width, height);
    }
}
