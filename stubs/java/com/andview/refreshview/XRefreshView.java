/*
 * Stand-in for XRefreshView (com.andview.refreshview, not served): only the members the app
 * calls. A vertical container for one content view: a downward pull while the content is at its
 * top opens the header; letting go past the header's height, or startRefresh(), starts a refresh
 * (onRefresh), which stays open until stopRefresh().
 */
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class XRefreshView extends LinearLayout {

    /**
     * The library's SimpleXRefreshListener also has load-more and release callbacks; this stub's
     * listener only reports refreshes and header moves.
     */
    public static class SimpleXRefreshListener {
        public void onRefresh() {
        }

        public void onHeaderMove(double headerMovePercent, int offsetY) {
        }
    }

    private final XRefreshViewHeader mHeader;
    private final XRefreshViewFooter mFooter;
    private final int mHeaderHeight;
    private final int mTouchSlop;
    private SimpleXRefreshListener mListener;
    private boolean mPullRefreshEnable = true;
    private boolean mRefreshing;
    private boolean mDragging;
    private float mDownY;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new XRefreshViewHeader(context);
        mFooter = new XRefreshViewFooter(context);
        addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    /**
     * In this stub this only shows or hides the footer; nothing loads more or calls a listener,
     * unlike the library's pull-to-load.
     */
    public void setPullLoadEnable(boolean enable) {
        mFooter.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        mListener = listener;
    }

    public void startRefresh() {
        if (!mPullRefreshEnable || mRefreshing) return;
        mRefreshing = true;
        mHeader.setState(2);
        moveHeader(mHeaderHeight);
        if (mListener != null) mListener.onRefresh();
    }

    public void stopRefresh() {
        mRefreshing = false;
        moveHeader(0);
    }

    private View content() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mPullRefreshEnable || mRefreshing) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            View content = content();
            boolean atTop = content == null || !content.canScrollVertically(-1);
            mDragging = atTop && ev.getY() - mDownY > mTouchSlop;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPullRefreshEnable || mRefreshing) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int offset = (int) Math.max(0, (ev.getY() - mDownY) / 2);
                moveHeader(offset);
                mHeader.setState(offset >= mHeaderHeight ? 1 : 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (mHeader.getLayoutParams().height >= mHeaderHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefresh();
                } else {
                    moveHeader(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void moveHeader(int offsetY) {
        mHeader.getLayoutParams().height = offsetY;
        mHeader.requestLayout();
        if (mListener != null) mListener.onHeaderMove((double) offsetY / mHeaderHeight, offsetY);
    }
}
