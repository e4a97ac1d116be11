/*
 * Draws one translucent white dot per page of the attached ViewPager's adapter, centred
 * horizontally, plus an opaque white dot that slides between them as the pager scrolls. Each
 * scroll callback stores the page and fraction and redraws; with no pager, no adapter or zero
 * pages, nothing is drawn.
 */
package com.drarovik.burn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of page dots that follows a ViewPager.
 */
public class BannerIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private ViewPager viewPager;
    private int position;
    private float offset;

    public BannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Converts dp to pixels; for example, density 2 gives a radius of 8 px and a spacing of 32
        // px.
        radius = 4 * density;
        spacing = 16 * density;
    }

    public void setUpWidthViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
                // pos is the page at the left edge, and positionOffset is how far, from 0 to 1,
                // the pager has moved toward the next page.
                position = pos;
                offset = positionOffset;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height wraps one dot plus vertical padding unless the parent fixes it, and the width
        // takes what the parent offers.
        int height = resolveSize((int) (radius * 2) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        if (count == 0) return;
        // Centres the row on the dot centres; for example, width 200 with 3 pages and spacing 32
        // gives startX = (200 − 64) / 2 = 68, with dots at 68, 100 and 132.
        float startX = (getWidth() - (count - 1) * spacing) / 2f;
        float cy = getHeight() / 2f;
        paint.setColor(0x80FFFFFF);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * spacing, cy, radius, paint);
        }
        paint.setColor(Color.WHITE);
        // Adding the offset moves the dot continuously; for example, page 1 at offset 0.5 draws it
        // at 68 + 1.5 × 32 = 116.
        canvas.drawCircle(startX + (position + offset) * spacing, cy, radius, paint);
    }
}
