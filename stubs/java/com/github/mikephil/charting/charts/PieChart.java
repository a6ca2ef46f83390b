/*
 * Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting, not served). A chart is a
 * renderer, so this is a plain view: it keeps the settings and data it is given and draws each
 * slice as a plain arc in its colour, with the hole, or the no-data text when there is nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;

import java.util.List;

public class PieChart extends View {

    private final Legend mLegend = new Legend();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private PieData mData;
    /**
     * Empty unless set; MPAndroidChart shows its own default no-data message.
     */
    private String mNoDataText = "";
    private boolean mDrawHole = true;
    private boolean mHoleTransparent;
    private int mHoleColor = Color.WHITE;
    private float mHoleRadius = 50f;
    private float mRotationAngle;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only makes the view clickable; in MPAndroidChart this turns the chart's touch gestures on or
     * off.
     */
    public void setTouchEnabled(boolean enabled) {
        setClickable(enabled);
    }

    /**
     * Ignored, and no slice values are drawn at all; the library would show slice values as
     * percentages.
     */
    public void setUsePercentValues(boolean enabled) {
    }

    public void setDragDecelerationFrictionCoef(float coef) {
    }

    /**
     * Becomes the view's content description; MPAndroidChart draws the description text on the
     * chart itself.
     */
    public void setDescription(String description) {
        setContentDescription(description);
    }

    public void setHoleColorTransparent(boolean transparent) {
        mHoleTransparent = transparent;
    }

    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public void setTransparentCircleColor(int color) {
    }

    public void setTransparentCircleAlpha(int alpha) {
    }

    public void setTransparentCircleRadius(float percent) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    /** No animation: the chart shows its data at once. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setData(PieData data) {
        mData = data;
        invalidate();
    }

    public PieData getData() {
        return mData;
    }

    /**
     * Only redraws: no slice is highlighted, unlike the library.
     */
    public void highlightValues(int[] xIndexes) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<Entry> entries = mData == null || mData.getDataSet() == null ? null : mData.getDataSet().getYVals();
        float total = 0;
        if (entries != null) for (Entry e : entries) total += e.getVal();
        float size = Math.min(getWidth(), getHeight());
        if (total <= 0 || size <= 0) {
            mPaint.setColor(Color.GRAY);
            mPaint.setTextSize(32);
            canvas.drawText(mNoDataText, 0, getHeight() / 2f, mPaint);
            return;
        }
        // A hole turns each slice into a band of the ring; a transparent hole is left undrawn.
        float ring = mDrawHole ? size / 2 * (1 - mHoleRadius / 100f) : 0;
        float inset = ring / 2;
        mRect.set((getWidth() - size) / 2 + inset, (getHeight() - size) / 2 + inset,
                (getWidth() + size) / 2 - inset, (getHeight() + size) / 2 - inset);
        mPaint.setStyle(mDrawHole ? Paint.Style.STROKE : Paint.Style.FILL);
        mPaint.setStrokeWidth(ring);
        List<Integer> colors = mData.getDataSet().getColors();
        float start = mRotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getVal() / total * 360f;
            mPaint.setColor(colors == null || colors.isEmpty() ? Color.GRAY : colors.get(i % colors.size()));
            canvas.drawArc(mRect, start, sweep, !mDrawHole, mPaint);
            start += sweep;
        }
        mPaint.setStyle(Paint.Style.FILL);
        if (mDrawHole && !mHoleTransparent) {
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(mRect.centerX(), mRect.centerY(), size / 2 - ring, mPaint);
        }
    }
}
