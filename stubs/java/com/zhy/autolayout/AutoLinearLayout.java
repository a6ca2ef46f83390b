/*
 * Stand-in for AutoLayout's AutoLinearLayout (com.zhy.autolayout, not served): a LinearLayout.
 * With the device's own size in use (AutoLayoutConifg.useDeviceSize) there is nothing to rescale.
 */
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AutoLinearLayout extends LinearLayout {

    public AutoLinearLayout(Context context) {
        super(context);
    }

    public AutoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
