package com.lanriren.band.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout that can keep touches from its children (setChildClickable(false)), for example
 * while a dialog drawn over the page is open.
 */
public class ChildClickableLinearLayout extends LinearLayout {

    private boolean mChildClickable = true;

    public ChildClickableLinearLayout(Context context) {
        super(context);
    }

    public ChildClickableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildClickable(boolean clickable) {
        mChildClickable = clickable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !mChildClickable || super.onInterceptTouchEvent(ev);
    }
}
