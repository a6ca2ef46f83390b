/*
 * Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting, not served): the chart's
 * legend, which the app only switches off.
 */
package com.github.mikephil.charting.components;

public class Legend {

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
