/*
 * setValues parses the comma-separated text into mValues. onDraw draws guide lines, then one path
 * that breaks at each gap and marks each segment's start with a small circle.
 */
package com.lanriren.band.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.lanriren.band.R;
import com.lanriren.band.db.bean.RealRate;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain line chart of heart rates (comma separated values) from 40 to 200 bpm, evenly spaced
 * across the width, over guide lines every 40 bpm. Values that are not numbers, or not above 0,
 * are gaps in the line.
 */
public class RealRateChartView extends View {

    /**
     * The plotted range in beats per minute. Values outside it are clamped to the nearest edge.
     */
    private static final float MIN = 40, MAX = 200;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final int mGridColor;
    private final int mLineColor;
    private List<Float> mValues = new ArrayList<>();

    public RealRateChartView(Context context) {
        this(context, null);
    }

    public RealRateChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGridColor = getResources().getColor(R.color.view_track);
        mLineColor = getResources().getColor(R.color.view_accent);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void refreshView(RealRate rate) {
        setValues(rate == null ? null : rate.getValueString());
    }

    /**
     * Package visible so subclasses in this package can pass their own value strings. A null
     * string clears the chart.
     */
    void setValues(String values) {
        mValues = new ArrayList<>();
        if (values != null) {
            for (String v : values.split(",")) {
                try {
                    mValues.add(Float.valueOf(v.trim()));
                } catch (NumberFormatException e) {
                    // An entry that fails to parse becomes 0, which keeps its slot, so later
                    // points stay at their proper x and the line shows a gap there.
                    mValues.add(0f);
                }
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        mPaint.setStrokeWidth(1);
        mPaint.setColor(mGridColor);
        // Draws lines at 40, 80, 120, 160 and 200 bpm.
        for (float rate = MIN; rate <= MAX; rate += 40) {
            canvas.drawLine(0, y(rate, h), getWidth(), y(rate, h), mPaint);
        }
        int n = mValues.size();
        mPath.reset();
        boolean pen = false;
        for (int i = 0; i < n; i++) {
            float value = mValues.get(i);
            // Lifts the pen, so the next valid value starts a new segment instead of joining
            // across the gap.
            if (value <= 0) {
                pen = false;
                continue;
            }
            // For 5 values on a 400 px width, x steps by 100: 0, 100, 200, 300, 400. A single
            // value is centred.
            float x = n == 1 ? getWidth() / 2f : i * getWidth() / (float) (n - 1);
            float y = y(Math.max(MIN, Math.min(MAX, value)), h);
            if (pen) {
                mPath.lineTo(x, y);
            } else {
                mPath.moveTo(x, y);
                // The circle marks where a segment starts, so a point with gaps on both sides
                // still shows. The second moveTo returns to the point so the next lineTo starts
                // from it.
                mPath.addCircle(x, y, 2, Path.Direction.CW);
                mPath.moveTo(x, y);
            }
            pen = true;
        }
        mPaint.setStrokeWidth(3);
        mPaint.setColor(mLineColor);
        canvas.drawPath(mPath, mPaint);
    }

    private static float y(float rate, float height) {
        // Maps 40 to the bottom and 200 to the top. With a height of 320, a rate of 120 gives 320
        // - 80/160 * 320 = 160.
        return height - (rate - MIN) / (MAX - MIN) * height;
    }
}
