/*
 * An ImageView that passes every touch to a gesture detector. The default listener claims down and
 * double-tap events, and setGestureListener swaps in a caller's listener by building a new
 * detector.
 */
package com.lorvilio.dguard_android.util.ui;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class DoubleTapView extends ImageView {

    private GestureDetectorCompat mDetector;

    public DoubleTapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mDetector = new GestureDetectorCompat(context, new MyGestureListener());
    }

    public void setGestureListener(GestureDetector.SimpleOnGestureListener gesture) {
        this.mDetector = new GestureDetectorCompat(getContext(), gesture);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is returned as the view's, so a replacement listener must return
        // true from onDown or the view gets no further events of that gesture and double taps go
        // unseen.
        return this.mDetector.onTouchEvent(event);
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            // Claiming the down event keeps the rest of the gesture coming to this view.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return true;
        }
    }
}
