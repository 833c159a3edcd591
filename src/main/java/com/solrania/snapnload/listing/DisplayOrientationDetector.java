/*
 * Turns raw sensor tilt readings into the four display rotations and reports each change through
 * onDisplayOrientationChanged. enable stores the Display, starts the listener and reports the
 * display's current rotation at once. Readings are ignored while no Display is set, which is the
 * state disable returns to. Every report goes through dispatchOnDisplayOrientationChanged, which
 * records it for getLastKnownDisplayOrientation.
 */
package com.solrania.snapnload.listing;

import android.content.Context;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;

 abstract class DisplayOrientationDetector {
    private final OrientationEventListener mOrientationEventListener;

    private int mLastKnownDisplayOrientation = 0;

     Display mDisplay;

    public DisplayOrientationDetector(Context context) {
        mOrientationEventListener = new OrientationEventListener(context) {

            // Starting at -1 makes the first valid reading dispatch, even if it equals the
            // rotation that enable already reported.
            private int mLastKnownRotation = -1;

            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN ||
                        mDisplay == null) {
                    return;
                }
                int newRotation;
                // Each range is 90 degrees wide and centred on an axis. For example, a reading of
                // 100 falls in 45 to 134 and maps to ROTATION_270.
                if (orientation < 45 && orientation >= 0 || orientation >= 315) {
                    newRotation = Surface.ROTATION_0;
                } else if (orientation < 135 && orientation >= 45) {
                    newRotation = Surface.ROTATION_270;
                } else if (orientation < 225 && orientation >= 135) {
                    newRotation = Surface.ROTATION_180;
                } else if (orientation < 315 && orientation >= 225) {
                    newRotation = Surface.ROTATION_90;
                } else { // not possible
                    newRotation = -1;
                }
                if (mLastKnownRotation != newRotation) {
                    mLastKnownRotation = newRotation;
                    dispatchOnDisplayOrientationChanged(mLastKnownRotation);
                }
            }
        };

    }

    public abstract void onDisplayOrientationChanged(int displayOrientation);

    /**
     * display must not be null, because its rotation is read right away.
     */
    public void enable(Display display) {
        mDisplay = display;
        mOrientationEventListener.enable();
        // Immediately dispatch the first callback
        dispatchOnDisplayOrientationChanged(mDisplay.getRotation());
    }

    public void disable() {
        mOrientationEventListener.disable();
        mDisplay = null;
    }

    public int getLastKnownDisplayOrientation() {
        return mLastKnownDisplayOrientation;
    }

    void dispatchOnDisplayOrientationChanged(int displayOrientation) {
        mLastKnownDisplayOrientation = displayOrientation;
        onDisplayOrientationChanged(displayOrientation);
    }

}
