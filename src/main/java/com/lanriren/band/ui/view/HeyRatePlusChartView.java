package com.lanriren.band.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lanriren.band.db.bean.TimingHeartRate;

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

    /**
     * Draws the day's timed heart rates (comma separated, one every 5 minutes); none clears it.
     */
    public void refreshView(TimingHeartRate rate) {
        setValues(rate == null ? null : rate.getValues());
    }
}
