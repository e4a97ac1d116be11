/*
 * Scales itself by pinch through a ScaleGestureDetector, keeping the factor between 1 and 4, and
 * claims multi-finger events from its parent so that a pager does not swipe in the middle of a
 * pinch.
 */
package com.drarovik.burn.utils.img;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView zoomed by pinching (1x to 4x).
 */
public class ZoomableImageView extends ImageView {
    private final ScaleGestureDetector detector;
    private float scale = 1f;

    public ZoomableImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // The running factor is multiplied and then clamped; for example, 3.5 × 1.5 = 5.25
                // becomes 4.
                scale = Math.max(1f, Math.min(4f, scale * d.getScaleFactor()));
                // The whole view is scaled about its pivot, which is its centre by default, rather
                // than through its image matrix.
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Only a two-finger gesture is kept here; single-finger swipes go on to the pager.
        if (event.getPointerCount() > 1) {
            // This stops the parent from intercepting the rest of the current gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
