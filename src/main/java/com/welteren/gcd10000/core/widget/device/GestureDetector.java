package com.welteren.gcd10000.core.widget.device;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Gesture detection for monitor views: two-finger events go to the zoom listener, all others to
 * android.view.GestureDetector (taps, double taps, scrolls, flings).
 */
public class GestureDetector {
    private final android.view.GestureDetector mDetector;
    private OnZoomInListener mZoomInListener;

    public GestureDetector(Context context, SimpleOnGestureListener listener) {
        mDetector = new android.view.GestureDetector(context, listener);
    }

    public void setOnZoomInListener(OnZoomInListener listener) {
        mZoomInListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Only exactly two pointers count as a zoom. Three or more go to the platform detector.
        if (event.getPointerCount() == 2 && mZoomInListener != null) {
            // Two-finger events never reach the platform detector, so it does not also receive
            // them as scroll input.
            mZoomInListener.onZoom(event);
            return true;
        }
        return mDetector.onTouchEvent(event);
    }

    public interface OnZoomInListener {
        void onZoom(MotionEvent event);
    }

    /**
     * Callers subclass this type and override only the callbacks they need.
     */
    public static class SimpleOnGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
    }
}
