/*
 * Reads the bundled raw JSON resource of form definitions and parses it with Gson into an array of
 * page schemas.
 */
package com.solrania.snapnload.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.gson.Gson;
import com.solrania.snapnload.R;
import com.solrania.snapnload.ocr.model.PageSchemaModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility methods for getting form data
 *
 */
public class FormsUtil {
    private static final String LOG_TAG = "FormsUtilTag";

    private FormsUtil() {

    }

    /**
     * Get the form fields as Page schema list
     *
     * @param context
     * @return
     */
    public static PageSchemaModel[] getFormsList(Context context) {
        Resources resources = context.getResources();
        InputStream inputStream = resources.openRawResource(R.raw.new_forms);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int i;
        try {
            // Copies the resource into memory one byte at a time. toString later decodes those
            // bytes with the platform default charset.
            i = inputStream.read();
            while (i != -1) {
                outputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            // On a read failure, the bytes read so far are still handed to Gson below.
            Log.e(LOG_TAG, "Exception while getting forms schema list", e);
        }

        Gson gson = new Gson();
        return gson.fromJson(outputStream.toString(), PageSchemaModel[].class);
    }
}
