/*
 * Stand-in for XRefreshView's header (com.andview.refreshview, not served): the strip above the
 * content that a pull opens, with a line telling whether letting go refreshes.
 */
package com.andview.refreshview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanriren.band.R;

public class XRefreshViewHeader extends LinearLayout {

    private final TextView mText;

    public XRefreshViewHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        mText = new TextView(context);
        addView(mText);
        setState(0);
    }

    /** 0 pulling, 1 ready to refresh on release, 2 refreshing. */
    void setState(int state) {
        mText.setText(state == 2 ? R.string.stub_refreshing : state == 1 ? R.string.stub_release_to_refresh : R.string.stub_pull_to_refresh);
    }
}
