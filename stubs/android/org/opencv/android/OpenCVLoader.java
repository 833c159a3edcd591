/*
 * Stand-in for org.opencv.android.OpenCVLoader from OpenCV's Android SDK (not served by Maven),
 * written from the app's calls. It loads the natives bundled in org.openpnp:opencv.
 */
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public class OpenCVLoader {
    private static boolean loaded;

    /** Loads the OpenCV natives once; true when they are loaded. */
    public static synchronized boolean initDebug() {
        if (!loaded) {
            try {
                nu.pattern.OpenCV.loadLocally();
                loaded = true;
            } catch (Throwable t) {
                Log.e("OpenCVLoader", "OpenCV natives did not load", t);
            }
        }
        return loaded;
    }

    /**
     * Loads the natives (the version is that of org.openpnp:opencv, whatever is asked) and calls
     * back with SUCCESS or INIT_FAILED; returns whether they are loaded.
     */
    public static boolean initAsync(String version, Context appContext, LoaderCallbackInterface callback) {
        boolean ok = initDebug();
        callback.onManagerConnected(ok ? LoaderCallbackInterface.SUCCESS : LoaderCallbackInterface.INIT_FAILED);
        return ok;
    }
}
