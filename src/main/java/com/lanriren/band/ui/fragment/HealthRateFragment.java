package com.lanriren.band.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.lanriren.band.R;
import com.lanriren.band.db.bean.HeartRate;
import com.lanriren.band.db.bean.RealRate;
import com.lanriren.band.db.sqlitedal.HeartRateDAL;
import com.lanriren.band.db.sqlitedal.RealRateDAL;
import com.lanriren.band.ui.activity.MainActivity;
import com.lanriren.band.ui.activity.RealTimeRateActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The heart rate page of HealthHomeActivity (and the home page's health tab for bands that only
 * measure heart rate): the stored readings and real-time measurements, newest first, and a button
 * that opens the real-time measurement. A real-time row shows its average and opens its report.
 */
public class HealthRateFragment extends HealthPageFragment {

    /**
     * The home page's listener, for pages that lock it while they sync or measure; this one does
     * neither.
     */
    public void setInitListener(MainActivity.RequestListener listener) {
    }

    @Override
    protected void initData() {
        mAction.setText(R.string.health_real_time);
        mAction.setVisibility(View.VISIBLE);
        super.initData();
    }

    @Override
    protected void processClick(View v) {
        if (v.getId() == R.id.health_action) {
            startActivity(new Intent(getContext(), RealTimeRateActivity.class));
        }
    }

    @Override
    protected List<Row> loadRows() {
        List<Row> rows = new ArrayList<>();
        for (HeartRate rate : new HeartRateDAL().queryAll()) {
            rows.add(new Row(rate.getTime(), getString(R.string.health_rate_value, rate.getValue()), null));
        }
        RealRateDAL realRateDAL = new RealRateDAL();
        List<RealRate> realRates = new ArrayList<>(realRateDAL.query(false));
        realRates.addAll(realRateDAL.query(true));
        for (RealRate realRate : realRates) {
            rows.add(new Row(realRate.getStartTime(), getString(R.string.health_real_rate_value,
                    average(realRate.getValueString())), realRate));
        }
        Collections.sort(rows, new Comparator<Row>() {
            @Override
            public int compare(Row a, Row b) {
                return Long.compare(b.time, a.time);
            }
        });
        return rows;
    }

    /**
     * The mean of the comma-separated rates, 0 when none parse.
     */
    private static int average(String values) {
        int total = 0;
        int count = 0;
        for (String value : values == null ? new String[0] : values.split(",")) {
            try {
                total += (int) Double.parseDouble(value);
                count++;
            } catch (NumberFormatException ignored) {
            }
        }
        return count == 0 ? 0 : total / count;
    }
}
