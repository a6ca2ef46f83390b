/*
 * Shows a report for one finished real-time heart-rate session, passed in as a RealRate extra.
 * initUI looks up a chart, four time and progress rows, and three summary fields. initData then
 * reads the extra and, only when it is present, fills the chart, the per-range rows and the
 * average, highest and lowest values. The row and summary steps each parse the same
 * comma-separated value string on their own. The title bar's left image closes the screen.
 */
package com.lanriren.band.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanriren.band.R;
import com.lanriren.band.db.bean.RealRate;
import com.lanriren.band.ui.activity.base.HomeBaseActivity;
import com.lanriren.band.ui.view.RealRateChartView;
import com.lanriren.band.ui.view.TitleBar;

import java.io.Serializable;

/***
 *
 * 实时心率测量，上报的数据
 *
 */
public class RealRateReportActivity extends HomeBaseActivity {

    /***
     *
     * 显示实时心率的图表
     *
     */
    private RealRateChartView mRealChart;
    /**
     * Index-aligned with mProgress: entry i shows the time spent in the i-th heart-rate range
     * counted in updateSection.
     */
    private TextView[] mSection;
    private ProgressBar[] mProgress;
    private TextView mAverage;
    private TextView mHighest;
    private TextView mLowest;

    private RealRate mEntity;
    /**
     * Extra key shared by showRealRateReport and initData.
     */
    private static final String REAL_RATE = "real_rate";

    /**
     * The entity travels as the REAL_RATE extra and must be Serializable, because initData reads
     * it back with getSerializableExtra.
     */
    public static void showRealRateReport(Context c, RealRate entity) {
        Intent i = new Intent(c, RealRateReportActivity.class);
        i.putExtra(REAL_RATE, entity);
        c.startActivity(i);
    }

    @Override
    public void initUI() {
        mPageName = this.getClass().getSimpleName();
        setContentView(R.layout.activity_real_rate_report);
        mRealChart = (RealRateChartView) findViewById(R.id.rate_chart);
        mSection = new TextView[] {
                (TextView) findViewById(R.id.level1_time),
                (TextView) findViewById(R.id.level2_time),
                (TextView) findViewById(R.id.level3_time),
                (TextView) findViewById(R.id.level4_time)
        };

        mProgress = new ProgressBar[] {
                (ProgressBar) findViewById(R.id.level1_progress),
                (ProgressBar) findViewById(R.id.level2_progress),
                (ProgressBar) findViewById(R.id.level3_progress),
                (ProgressBar) findViewById(R.id.level4_progress)
        };

        mAverage = (TextView) findViewById(R.id.average_value);
        mHighest = (TextView) findViewById(R.id.highest_value);
        mLowest = (TextView) findViewById(R.id.lowest_value);
    }

    @Override
    public void initData() {
        if (getIntent() != null) {
            Serializable serializable = getIntent().getSerializableExtra(REAL_RATE);
            // The instanceof test also rejects null, so a missing or wrong extra leaves mEntity
            // null and the views keep their layout defaults.
            if (serializable != null && serializable instanceof RealRate) {
                mEntity = (RealRate) serializable;
            }
        }
        if (mEntity != null) {
            updateChart();
            updateSection();
            updateCount();
        }
    }

    /**
     * Truncates each value to int, leaves zeros out of the minimum and skips entries that fail to
     * parse, while the average divides by the number of split entries. Example: "80,90,0" gives
     * total 170, average 170/3 = 56, highest 90 and lowest 80.
     */
    private void updateCount() {
        String[] array = mEntity.getValueString().split(",");
        int total = 0;
        int avg = 0;
        int max = 0;
        int min = 0;
        for (String a : array) {
            try {
                double value = Double.valueOf(a);
                int rate = (int) value;
                total += rate;
                if ((min > rate || min == 0) && rate != 0) {
                    min = rate;
                }
                if (max < rate) {
                    max = rate;
                }
            } catch (Exception e) {}
        }
        // split always returns at least one element, so this holds even for an empty value string:
        // nothing parses, and the average is 0/1 = 0.
        if (array.length > 0) {
            avg = total / array.length;
        }
        mAverage.setText("" + avg);
        mHighest.setText("" + max);
        mLowest.setText("" + min);
    }

    /**
     * Counts samples in four ranges: 97–115, 116–134, 135–174 and 175–194. Values outside them are
     * not counted, including fractional values in the gaps such as 115.5.
     */
    private void updateSection() {
        int[] array = new int[] {0, 0, 0, 0};
        try {
            String[] values = mEntity.getValueString().split(",");
            for (String value : values) {
                try {
                    double vd = Double.valueOf(value);
                    if (vd >= 97 && vd <= 115) {
                        array[0] ++;
                    } else if (vd >= 116 && vd <= 134) {
                        array[1] ++;
                    } else if (vd >= 135 && vd <= 174) {
                        array[2] ++;
                    } else if (vd >= 175 && vd <= 194) {
                        array[3] ++;
                    }
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {

        }
        // Session length in whole seconds, the unit the halved sample counts are compared against.
        long totalTime = (mEntity.getEndTime() - mEntity.getStartTime()) / 1000;

        int[] section = new int[] {0, 0, 0, 0};
        for (int i = 0; i < array.length; i++) {
            // The count is halved with integer division before the float division. Example: 250
            // samples and a 600 s session give 125 s, so (125/600)*100 = 20.8, which truncates to
            // 20 percent, and the label reads 2 minutes 5 seconds.
            section[i] = (int) (((array[i] / 2) * 1.0f / totalTime) * 100);
            int hour = array[i]/2/60/60;
            int min = array[i]/2/60%60;
            int sen = array[i]/2%60;
            String time = "";
            // With hours, the minute part is added even when it is zero; without hours, minutes
            // appear only when nonzero. Seconds are always appended.
            if (hour > 0) {
                time = time + String.format(getString(R.string.hey_hour_time), ""+hour);
                time = time + String.format(getString(R.string.hey_minute_time), ""+min);
            } else if (min > 0) {
                time = time + String.format(getString(R.string.hey_minute_time), ""+min);
            }
            time = time + String.format(getString(R.string.hey_second_time), ""+sen);
            mSection[i].setText(time);
            mProgress[i].setProgress(section[i]);
            // Ranges with no samples hide their bar instead of showing an empty one.
            if (array[i] == 0) {
                mProgress[i].setVisibility(View.GONE);
            } else {
                mProgress[i].setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateChart() {
        Log.i("jxr", "RealRate: " + mEntity.toString());
        mRealChart.refreshView(mEntity);
    }

    @Override
    protected void processClick(View v) {

    }

    @Override
    public void initListener() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                finish();
            }
        });
    }
}
