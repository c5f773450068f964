package com.lorvilio.dguard_android.util.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;

/**
 * TextureView for the RTSP stream that zooms with a pinch, from 1x up to MAX_SCALE, around the
 * fingers. A tap still reaches the click listener.
 */
public class ZoomableVideoView extends TextureView {

    private static final float MAX_SCALE = 4f;

    private final Matrix mMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private float mScale = 1f;
    private ScaleGestureDetector mScaleDetector;

    public ZoomableVideoView(Context context) {
        this(context, null);
    }

    public ZoomableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(1f, Math.min(mScale * detector.getScaleFactor(), MAX_SCALE));
                mMatrix.postScale(scale / mScale, scale / mScale, detector.getFocusX(), detector.getFocusY());
                mScale = scale;

                // Keeps the frame over the whole view, so no edge comes into sight; at 1x this
                // brings the frame back to its place.
                mMatrix.getValues(mValues);
                mValues[Matrix.MTRANS_X] = Math.min(0, Math.max(mValues[Matrix.MTRANS_X], getWidth() * (1 - mScale)));
                mValues[Matrix.MTRANS_Y] = Math.min(0, Math.max(mValues[Matrix.MTRANS_Y], getHeight() * (1 - mScale)));
                mMatrix.setValues(mValues);
                setTransform(mMatrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // While fingers pinch, the events are not clicks.
        if (!mScaleDetector.isInProgress()) {
            super.onTouchEvent(event);
        }
        return true;
    }
}
