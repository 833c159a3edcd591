/*
 * Stand-in for org.opencv.android.BaseLoaderCallback from OpenCV's Android SDK (not served by
 * Maven), written from the app's calls. A failed load is logged; no dialog is shown.
 */
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    protected Context mAppContext;

    public BaseLoaderCallback(Context appContext) {
        mAppContext = appContext;
    }

    @Override
    public void onManagerConnected(int status) {
        if (status != SUCCESS)
            Log.e("OpenCVLoader", "OpenCV initialization failed, status " + status);
    }
}
