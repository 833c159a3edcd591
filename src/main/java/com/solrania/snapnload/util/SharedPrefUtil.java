/*
 * Wraps one private SharedPreferences file, cached in a static field on first use, with getters
 * and setters for string and long values.
 */
package com.solrania.snapnload.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared preferences utility methods for storing and retrieving values
 *
 */
public class SharedPrefUtil {

    private static final String PREF_FILE = "snapnload";
    public static final String OCR_MODEL_DOWNLOAD_REF_KEY = "ocr_model_dwnld_key";
    public static final String OCR_MODEL_FILE_PATH_KEY = "ocr_model_file_path_key";
    /**
     * Set once from the first non-null context and reused by every later call, whatever context
     * that call passes.
     */
    private static SharedPreferences sharedPreferences;

    public static void initialize(Context context) {
        // A null context leaves the field unset, so a getter or setter whose first call passes
        // null fails on the null field.
        if (context == null) {
            return;
        }
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        }
    }

    public static String getStringValue(Context context, String key, String defaultValue) {
        if (sharedPreferences == null) {
            initialize(context);
        }
        return sharedPreferences.getString(key, defaultValue);
    }

    public static void setStringValue(Context context, String key, String value) {
        if (sharedPreferences == null) {
            initialize(context);
        }
        // apply updates the in-memory values at once and writes to disk asynchronously, so a
        // following get already sees the new value.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public static void setLongValue(Context context, String key, long value) {
        if (sharedPreferences == null) {
            initialize(context);
        }
        sharedPreferences.edit().putLong(key, value).apply();
    }

    public static long getLongValue(Context context, String key, long defaultValue) {
        if (sharedPreferences == null) {
            initialize(context);
        }
        return sharedPreferences.getLong(key, defaultValue);
    }
}
