package com.lanriren.band.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The rate page's chart of one day's heart rates, drawn as RealRateChartView draws them.
 */
public class HeyRatePlusChartView extends RealRateChartView {

    public HeyRatePlusChartView(Context context) {
        super(context);
    }

    public HeyRatePlusChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
