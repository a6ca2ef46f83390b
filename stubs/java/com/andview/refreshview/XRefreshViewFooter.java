/*
 * Stand-in for XRefreshView's footer (com.andview.refreshview, not served): the strip below the
 * content; the app turns loading more off, so it stays hidden.
 */
package com.andview.refreshview;

import android.content.Context;
import android.widget.LinearLayout;

public class XRefreshViewFooter extends LinearLayout {

    public XRefreshViewFooter(Context context) {
        super(context);
        setVisibility(GONE);
    }
}
