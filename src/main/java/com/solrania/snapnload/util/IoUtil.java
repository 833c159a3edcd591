/*
 * Writes a byte array to a named file in the app's internal files directory, on a background
 * thread.
 */
package com.solrania.snapnload.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Utility methods for performing I/O operations
 *
 */
public class IoUtil {

    private static final String LOG_TAG = "IoUtilTag";

    private IoUtil() {
    }

    /**
     * Persist byte array to file
     *
     * @param context
     * @param fileName
     * @param bytes
     */
    public static void writeBytesToFile(final Context context, final String fileName, final byte[] bytes) {
        // The write runs later on AsyncTask's serial executor, so the method returns before the
        // file exists and callers never learn of failures, which are only logged. An existing file
        // of that name is overwritten.
        AsyncTask.execute(() -> {
            String mPath = context.getFilesDir().getPath();
            try (FileOutputStream fileOutputStream = new FileOutputStream(mPath + "/" + fileName)) {
                fileOutputStream.write(bytes);
            } catch (IOException e) {
                Log.e(LOG_TAG, "Exception while writing byte array file", e);
            }
        });
    }
}
