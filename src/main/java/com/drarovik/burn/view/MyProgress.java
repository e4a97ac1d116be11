/*
 * Paints a single full-height rectangle for the segment start..end of a 0..maxProgress scale,
 * mapped onto the view's width. The setters store values and invalidate, and clearProgress empties
 * the segment.
 */
package com.drarovik.burn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.drarovik.burn.R;

/**
 * Horizontal bar drawn from start to end out of max.
 */
public class MyProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int maxProgress = 100;
    private int start;
    private int end;

    public MyProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setStardEndProgress(int start, int end) {
        this.start = start;
        this.end = end;
        invalidate();
    }

    public void clearProgress() {
        setStardEndProgress(0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn for a non-positive scale or for an empty or reversed segment, which
        // also keeps the division below from dividing by zero.
        if (maxProgress <= 0 || end <= start) return;
        float unit = (float) getWidth() / maxProgress;
        // Only the right edge is clamped to maxProgress. With width 300, max 10, start 2 and end
        // 15, unit is 30 and the bar spans 60 to 300.
        canvas.drawRect(start * unit, 0, Math.min(end, maxProgress) * unit, getHeight(), paint);
    }
}
