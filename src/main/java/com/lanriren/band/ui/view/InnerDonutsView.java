/*
 * Draws a full ring in the track colour, then the progress arc over it in the accent colour. The
 * ring sits in the largest centred square that fits the view.
 */
package com.lanriren.band.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanriren.band.R;

/**
 * A ring whose filled arc shows a progress given in degrees (0 to 360), drawn clockwise from the
 * top over a plain track.
 */
public class InnerDonutsView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final int mTrackColor;
    private final int mProgressColor;
    private int mProgress;

    public InnerDonutsView(Context context) {
        this(context, null);
    }

    public InnerDonutsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackColor = getResources().getColor(R.color.view_track);
        mProgressColor = getResources().getColor(R.color.view_accent);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(int progress) {
        // Clamped to 0 to 360, so 400 draws a full ring and -5 draws no arc.
        mProgress = Math.max(0, Math.min(360, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a tenth of the shorter side.
        float stroke = size / 10;
        mPaint.setStrokeWidth(stroke);
        // Inset by half the stroke so the thick line stays inside the view. For a 200 x 100 view,
        // size is 100 and stroke is 10, giving the rectangle (55, 5, 145, 95).
        mRect.set((getWidth() - size + stroke) / 2, (getHeight() - size + stroke) / 2,
                (getWidth() + size - stroke) / 2, (getHeight() + size - stroke) / 2);
        mPaint.setColor(mTrackColor);
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        mPaint.setColor(mProgressColor);
        // A start angle of -90 is the top, and the sweep runs clockwise by mProgress degrees.
        canvas.drawArc(mRect, -90, mProgress, false, mPaint);
    }
}
