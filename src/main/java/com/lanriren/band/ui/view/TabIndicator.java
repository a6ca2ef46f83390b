package com.lanriren.band.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lanriren.band.R;

/**
 * The bar under a row of tabs: one tab wide (attribute tabWidth, or the view's width shared by
 * tabCount tabs), drawn from startX, which the screen moves as its pager scrolls.
 */
public class TabIndicator extends View {

    private final Paint mPaint = new Paint();
    private final int mTabWidth;
    private final int mTabCount;
    private int mStartX;

    public TabIndicator(Context context) {
        this(context, null);
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabIndicator);
        mTabWidth = a.getDimensionPixelSize(R.styleable.TabIndicator_tabWidth, 0);
        mTabCount = Math.max(1, a.getInt(R.styleable.TabIndicator_tabCount, 1));
        a.recycle();
        mPaint.setColor(getResources().getColor(R.color.view_accent));
    }

    public int getTabWidth() {
        return mTabWidth > 0 ? mTabWidth : getWidth() / mTabCount;
    }

    public void setStartX(int startX) {
        mStartX = startX;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(mStartX, 0, mStartX + getTabWidth(), getHeight(), mPaint);
    }
}
