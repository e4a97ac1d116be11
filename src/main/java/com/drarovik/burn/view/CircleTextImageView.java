/*
 * Draws a round label: a white-filled circle centred in the view, a border stroke of the same
 * radius, the ImageView's own drawable, and finally one line of centred text. Each setter changes
 * one paint or the text and calls invalidate, so the next onDraw shows the change.
 */
package com.drarovik.burn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * Filled circle with a border and centred text (a cell of the answer sheet).
 */
public class CircleTextImageView extends ImageView {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public CircleTextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The border is 1dp wide but starts transparent, so it shows only after
        // setBorderColorResource.
        borderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        borderPaint.setColor(Color.TRANSPARENT);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        textPaint.setColor(Color.BLACK);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setFillColorResource(@ColorRes int colorRes) {
        fillPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    public void setTextColorResource(@ColorRes int colorRes) {
        textPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    public void setBorderColorResource(@ColorRes int colorRes) {
        borderPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke width is subtracted so that the border, which is centred on the circle's
        // edge, stays inside the view. A 40x30 px view with a 3 px stroke gives min(20, 15) - 3 =
        // 12.
        float radius = Math.min(cx, cy) - borderPaint.getStrokeWidth();
        canvas.drawCircle(cx, cy, radius, fillPaint);
        canvas.drawCircle(cx, cy, radius, borderPaint);
        super.onDraw(canvas);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The ascent is negative and the descent positive, so subtracting their mean moves the
        // baseline until the glyphs' vertical middle sits on cy. With an ascent of -14 and a
        // descent of 4, the baseline is cy + 5.
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
    }
}
