/*
 * Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics, not served by Maven),
 * written from the app's calls. It reports nowhere: it keeps the last messages and exceptions in
 * memory and writes them to android.util.Log.
 */
package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static final int KEPT = 64;

    public static final List<String> messages = new ArrayList<>();
    public static final List<Throwable> exceptions = new ArrayList<>();
    public static volatile String userIdentifier;

    public static void log(String msg) {
        keep(messages, msg);
        Log.i(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        keep(exceptions, throwable);
        Log.e(TAG, "caught exception", throwable);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    private static <T> void keep(List<T> list, T item) {
        synchronized (list) {
            if (list.size() == KEPT) list.remove(0);
            list.add(item);
        }
    }
}
