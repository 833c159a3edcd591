/*
 * A LinearLayout that watches touches on their way to its children without taking them.
 * onInterceptTouchEvent feeds each event to a GestureDetector and returns false, so children such
 * as the zoomable photo still receive the gestures. A confirmed single tap is forwarded to the
 * interface set with setTouchInterceptorViewInterface.
 */
package com.solrania.snapnload.photoreview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class TouchInterceptorView extends LinearLayout {
    private GestureDetector detector;
    private CustomConstraintLayoutInterface customTouchInterceptorInterface;


    public TouchInterceptorView(Context context) {
        super(context);
        init();
    }

    public TouchInterceptorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchInterceptorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this, so the detector exists before any touch arrives.
     */
    private void init() {
        detector = new GestureDetector(getContext(), new GestureTap());
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        detector.onTouchEvent(ev);
        return false;
    }

    class GestureTap extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.i("onDoubleTap :", "" + e.getAction());
            return (true);

        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Taps that arrive before a listener is registered are dropped.
            if(customTouchInterceptorInterface != null){
                customTouchInterceptorInterface.onSingleTapDetected();
            }
            return (true);

        }

        @Override
        public boolean onDown(MotionEvent e) {
            return (true);
        }
    }


    //All customization API goes here

    // To set the touch interceptor interface
    public void setTouchInterceptorViewInterface(CustomConstraintLayoutInterface customTouchInterceptorViewInterface) {
        this.customTouchInterceptorInterface = customTouchInterceptorViewInterface;
    }


    //The event communication interface
    public interface CustomConstraintLayoutInterface {
        void onSingleTapDetected();
    }
}
