/*
 * Drag handling moves mOffset and shifts mSelected one row at a time; onDraw lays out the selected
 * text and up to two neighbours on each side around mOffset. Lifting or cancelling snaps the
 * offset back to 0 and reports the chosen text.
 */
package com.lanriren.band.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanriren.band.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of texts: the chosen one in the middle, its neighbours above and below. A drag
 * moves the choice one text per row height; letting go hands the chosen text to the
 * onSelectListener. setSelected(text) chooses a text without telling the listener.
 */
public class PickerView extends View {

    public interface onSelectListener {
        void onSelect(String text);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRowHeight;
    private final int mTextColor;
    private final int mSelectColor;
    /**
     * Holds a copy, so later changes to the caller's list do not reach the wheel.
     */
    private List<String> mData = new ArrayList<>();
    private int mSelected;
    /**
     * The drag distance in pixels not yet turned into a row change. It is kept within half a row
     * either way.
     */
    private float mOffset;
    private float mLastY;
    private onSelectListener mListener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each row is 40 dp tall, converted to pixels with the display density.
        mRowHeight = 40 * getResources().getDisplayMetrics().density;
        mTextColor = getResources().getColor(R.color.view_hint);
        mSelectColor = getResources().getColor(R.color.view_accent);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        mData = new ArrayList<>(data);
        // Starts on the middle item, for example index 2 of 5. An empty list leaves index 0, which
        // onDraw and the release guard skip.
        mSelected = mData.size() / 2;
        mOffset = 0;
        invalidate();
    }

    public void setSelected(String text) {
        int index = mData.indexOf(text);
        // Text not in the list is ignored and the current choice stays.
        if (index >= 0) {
            mSelected = index;
            mOffset = 0;
            invalidate();
        }
    }

    public void setOnSelectListener(onSelectListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                // dragging down brings the texts above into the middle
                while (mOffset > mRowHeight / 2 && mSelected > 0) {
                    mSelected--;
                    mOffset -= mRowHeight;
                }
                // The bounds checks stop the choice at the first and last items.
                while (mOffset < -mRowHeight / 2 && mSelected < mData.size() - 1) {
                    mSelected++;
                    mOffset += mRowHeight;
                }
                // At either end the leftover offset is clamped, so the wheel cannot be dragged
                // past its first or last text.
                mOffset = Math.max(-mRowHeight / 2, Math.min(mRowHeight / 2, mOffset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mOffset = 0;
                invalidate();
                // Cancel also reports, so the listener hears the choice after any gesture that
                // moved it.
                if (mListener != null && !mData.isEmpty()) mListener.onSelect(mData.get(mSelected));
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        for (int i = -2; i <= 2; i++) {
            int index = mSelected + i;
            if (index < 0 || index >= mData.size()) continue;
            float y = centerY + i * mRowHeight + mOffset;
            // Text shrinks with distance from the centre. One row away it is drawn at two thirds
            // of full size, and three rows away it would vanish.
            float scale = 1 - Math.min(1, Math.abs(y - centerY) / (mRowHeight * 3));
            mPaint.setTextSize(mRowHeight * 0.7f * scale);
            mPaint.setColor(i == 0 ? mSelectColor : mTextColor);
            // Moves the baseline by half of ascent plus descent so the text is centred on y.
            canvas.drawText(mData.get(index), getWidth() / 2f, y - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        }
    }
}
