/*
 * Parameters come from layout attributes and from the setData and setProgress calls. Each setter
 * stores a target and resets the drawn value to zero. Then it either redraws at once or starts a
 * background thread that raises the drawn value by one every 20 ms and posts a redraw. onDraw runs
 * on the UI thread, reapplies the current colours and sizes to the paints, and draws from the
 * shared volatile drawnProgress.
 */
package com.drarovik.burn.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.blankj.utilcode.util.SizeUtils;
import com.drarovik.burn.R;
import com.drarovik.burn.topic.TopicUtils;

/**
 * Draws a thin outer ring, a gradient progress arc and two centred text lines. The drawn value is
 * drawnProgress, which either jumps to currProgress or counts up to it when isScroll is set.
 */
public class CircleProgress extends View {
    /**
     * Only entries 0 and 1 feed the sweep gradient, so any array passed to setData needs at least
     * two entries.
     */
    private int[] mGradientColors = new int[5];
    private float progressWidth;
    private int progressColor;
    private float proTextSize;
    private int proTextColor;
    private float tipTextSize;
    private int tipTextColor;
    private boolean isScroll;
    private boolean isPercent;

    private int coverColor;
    private int coverWidth;

    private float currProgress;
    /**
     * Divisor for the arc sweep and for the percent text.
     */
    private float maxProgress;

    private volatile float drawnProgress;
    // Bumped by each start of counting, so an older counting thread stops instead of counting too.
    private volatile int counting;
    /**
     * Vertical gap between the label line and the value line, counted in the text block height.
     */
    private int textGap = SizeUtils.dp2px(15f);

    private String proText;
    private String tipText;

    private Paint coverPaint;
    private Paint progressPaint;
    private Paint tipTextPaint;
    private Paint proTextPaint;

    private Matrix gradientMatrix;
    private SweepGradient mGradient;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        initPaint();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgress, 0, 0);
        // getDimension returns pixels, so the dp and sp defaults are converted before they are
        // used as fallbacks.
        progressWidth = typedArray.getDimension(R.styleable.CircleProgress_progressWidth, SizeUtils.dp2px(6f));
        progressColor = typedArray.getColor(R.styleable.CircleProgress_progressColor, context.getResources().getColor(R.color.notRespond));
        coverColor = typedArray.getColor(R.styleable.CircleProgress_coverColor, context.getResources().getColor(R.color.notRespond));
        tipTextSize = typedArray.getDimension(R.styleable.CircleProgress_tipTextSize, SizeUtils.sp2px(12f));
        tipTextColor = typedArray.getColor(R.styleable.CircleProgress_tipTextColor, context.getResources().getColor(R.color.notRespond));
        proTextSize = typedArray.getDimension(R.styleable.CircleProgress_proTextSize, SizeUtils.sp2px(24f));
        proTextColor = typedArray.getColor(R.styleable.CircleProgress_proTextColor, context.getResources().getColor(R.color.body));
        // Read as an integer but stored as a float, so the sweep division in onDraw is
        // floating-point.
        maxProgress = typedArray.getInteger(R.styleable.CircleProgress_maxProgress, 100);
        isScroll = typedArray.getBoolean(R.styleable.CircleProgress_isScroll, false);
        isPercent = typedArray.getBoolean(R.styleable.CircleProgress_isPercent, true);
        // Used only to inset the cover oval; coverPaint itself is stroked at 1 pixel in initVar.
        coverWidth = SizeUtils.dp2px(1f);
        typedArray.recycle();

    }

    private void initPaint() {
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);

        coverPaint = new Paint();
        coverPaint.setAntiAlias(true);
        coverPaint.setStyle(Paint.Style.STROKE);

        tipTextPaint = new Paint();
        tipTextPaint.setAntiAlias(true);
        tipTextPaint.setStyle(Paint.Style.FILL);

        proTextPaint = new Paint();
        proTextPaint.setAntiAlias(true);
        proTextPaint.setStyle(Paint.Style.FILL);

        mGradientColors[0] = getContext().getResources().getColor(R.color.one_green_color);
        mGradientColors[1] = getContext().getResources().getColor(R.color.colorAccent);

        // The gradient is centred at the origin here and moved to the view centre in onDraw
        // through gradientMatrix.
        mGradient = new SweepGradient(0, 0, mGradientColors[0], mGradientColors[1]);
        gradientMatrix = new Matrix();
    }

    /**
     * Runs at the start of every onDraw, so colour and size fields set later, and a new
     * mGradientColors array, take effect at the next draw.
     */
    private void initVar() {
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(progressWidth);

        coverPaint.setColor(coverColor);
        coverPaint.setStrokeWidth(1);

        tipTextPaint.setColor(tipTextColor);
        tipTextPaint.setTextSize(tipTextSize);

        proTextPaint.setColor(proTextColor);
        proTextPaint.setTextSize(proTextSize);

        mGradient = new SweepGradient(0, 0, mGradientColors[0], mGradientColors[1]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        initVar();

        // Both axes use half the width; the height is not read, so the circle has a diameter equal
        // to the view width.
        int center = getWidth() / 2;
        // Half the stroke inset keeps the ring inside the bounds; the division is in integers, so
        // a 3 px coverWidth gives an inset of 1.
        RectF coverOval = new RectF(coverWidth / 2, coverWidth / 2, center * 2 - coverWidth / 2, center * 2 - coverWidth / 2);
        canvas.drawArc(coverOval, -90, 360, false, coverPaint);

        int inset = SizeUtils.dp2px(10f);
        float halfStroke = progressWidth / 2;
        // The progress oval is inset 10 dp plus half the stroke, so the whole stroke fits inside;
        // with a 30 px inset and an 18 px stroke, each edge sits 39 px in.
        RectF progressOval = new RectF(inset + halfStroke, inset + halfStroke, center * 2 - (inset + halfStroke), center * 2 - (inset + halfStroke));
        if (!isScroll) {
            // Without scrolling the drawn value jumps to the target; with scrolling only the
            // counting thread moves it.
            drawnProgress = currProgress;
        }

        // save and restore keep the rotation off the text drawn below.
        canvas.save();

        // Centring the gradient and rotating the canvas 90° clockwise move both the arc start and
        // the gradient's seam from 3 o'clock to 6 o'clock, so the colours run from the arc's
        // start.
        gradientMatrix.setTranslate(center, center);
        mGradient.setLocalMatrix(gradientMatrix);
        progressPaint.setShader(mGradient);

        canvas.rotate(90, center, center);
        // The sweep is 360 × drawnProgress / maxProgress. For example, 30 of 120 gives 90°. maxProgress
        // must be non-zero.
        canvas.drawArc(progressOval, 0, 360 * (drawnProgress / maxProgress), false, progressPaint);

        canvas.restore();

        if (isPercent) {
            tipText = "正确率";
            proText = TopicUtils.formatPercent(drawnProgress, maxProgress);
        } else {
            tipText = "分数";
            // Non-percent mode shows the raw float, so 30 appears as "30.0".
            proText = drawnProgress + "";
        }

        Rect tipTextRec = new Rect();
        tipTextPaint.getTextBounds(tipText, 0, tipText.length(), tipTextRec);
        int tipTextHeight = tipTextRec.height();

        Rect proTextRec = new Rect();
        proTextPaint.getTextBounds(proText, 0, proText.length(), proTextRec);
        int proTextHeight = proTextRec.height();

        // For example, with a tip height of 30, a value height of 60 and a gap of 40, the block is
        // 130. With a centre of 200, the tip baseline is 200 − 65 + 30 = 165 and the value
        // baseline is 265.
        int textBlockHeight = tipTextHeight + proTextHeight + textGap;

        // Each line is centred horizontally by subtracting half its measured width.
        canvas.drawText(tipText, center - tipTextPaint.measureText(tipText) / 2, center - textBlockHeight / 2 + tipTextHeight, tipTextPaint);
        canvas.drawText(proText, center - proTextPaint.measureText(proText) / 2, center + textBlockHeight / 2, proTextPaint);
    }

    /**
     * Unlike the other overloads, this one also takes the text, arc and ring colours, which
     * initVar applies at the next draw.
     */
    public void setData(final int currProgress, final int maxProgress, final boolean isPercent, final int proTextColor, final int progressColor,final int coverColor) {
        this.maxProgress = maxProgress;
        this.currProgress = currProgress;
        this.isPercent = isPercent;
        this.progressColor=progressColor;
        this.coverColor=coverColor;
        this.proTextColor=proTextColor;
        drawnProgress = 0;
        if (isScroll) {
            // Taking a fresh token ends the loop of any earlier thread at its next check, so only
            // the newest thread advances drawnProgress.
            final int run = ++counting;
            new Thread() {
                public void run() {
                    super.run();
                    // The check comes before the step, so a target of 7.5 ends at 8, and a target
                    // of 75 takes 75 steps, about 1.5 s.
                    while (run == counting && drawnProgress < CircleProgress.this.currProgress) {
                        drawnProgress++;
                        try {
                            Thread.sleep(20);
                            // postInvalidate is needed here because this code runs off the UI
                            // thread. An exception is printed, and the loop goes on.
                            postInvalidate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        } else {
            invalidate();
        }
    }

    public void setData(final float currProgress, final float maxProgress, final boolean isPercent) {
        this.maxProgress = maxProgress;
        this.currProgress = currProgress;
        this.isPercent = isPercent;
        drawnProgress = 0;
        if (isScroll) {
            final int run = ++counting;
            new Thread() {
                public void run() {
                    super.run();
                    while (run == counting && drawnProgress < CircleProgress.this.currProgress) {
                        drawnProgress++;
                        try {
                            Thread.sleep(20);
                            postInvalidate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        } else {
            invalidate();
        }
    }

    /**
     * Replaces the gradient colours and redraws once, without starting a counting thread even when
     * isScroll is set.
     */
    public void setData(final float currProgress, final float maxProgress, final boolean isPercent, final int[] gradientColors) {
        this.maxProgress = maxProgress;
        this.currProgress = currProgress;
        this.isPercent = isPercent;
        this.mGradientColors = gradientColors;
        drawnProgress = 0;
        invalidate();
    }

    public void setProgress(final int progress) {
        // Negative values are ignored; maxProgress and the colours stay as they were.
        if (progress < 0) {
            return;
        }
        drawnProgress = 0;
        currProgress = progress;
        if (isScroll) {
            final int run = ++counting;
            new Thread() {
                public void run() {
                    super.run();
                    // Compares against the outer class's currProgress field, so a later setter
                    // call changes the bound this loop counts toward.
                    while (run == counting && drawnProgress < currProgress) {
                        drawnProgress++;
                        try {
                            Thread.sleep(20);
                            postInvalidate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        } else {
            invalidate();
        }
    }

    public float getProgressWidth() {
        return progressWidth;
    }

    public void setProgressWidth(float progressWidth) {
        this.progressWidth = progressWidth;
        invalidate();
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public float getProTextSize() {
        return proTextSize;
    }

    /**
     * Each setter stores its value and calls invalidate so initVar applies it at the next draw.
     */
    public void setProTextSize(float proTextSize) {
        this.proTextSize = proTextSize;
        invalidate();
    }

    public int getProTextColor() {
        return proTextColor;
    }

    public void setProTextColor(int proTextColor) {
        this.proTextColor = proTextColor;
        invalidate();
    }

    public float getTipTextSize() {
        return tipTextSize;
    }

    public void setTipTextSize(float tipTextSize) {
        // No invalidate here, so the new size shows at the next draw caused by something else.
        this.tipTextSize = tipTextSize;
    }

    public int getTipTextColor() {
        return tipTextColor;
    }

    public void setTipTextColor(int tipTextColor) {
        this.tipTextColor = tipTextColor;
        invalidate();
    }
}
