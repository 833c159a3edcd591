/*
 * Stand-in for org.opencv.android.LoaderCallbackInterface from OpenCV's Android SDK (not served by
 * Maven), written from the app's calls.
 */
package org.opencv.android;

public interface LoaderCallbackInterface {
    /** The OpenCV natives are loaded. */
    int SUCCESS = 0;
    /** The OpenCV natives could not be loaded. */
    int INIT_FAILED = 0xff;

    void onManagerConnected(int status);
}
