package com.lanriren.band.ui.fragment;

import android.view.View;

import com.lanriren.band.R;
import com.lanriren.band.db.bean.BloodPressure;
import com.lanriren.band.db.sqlitedal.BloodPressureDAL;
import com.lanriren.band.ui.activity.HealthHomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The blood pressure page of HealthHomeActivity: the stored readings, newest first, and a button
 * that has the screen read the band's records again.
 */
public class HealthPressureFragment extends HealthPageFragment {

    /**
     * HealthHomeActivity reads the band's blood pressure records when the page asks.
     */
    public interface ActivityRefreshListener {
        void refreshBand();
    }

    private ActivityRefreshListener mRefreshListener;

    public void setInitListener(HealthHomeActivity.ScrollerListener listener, ActivityRefreshListener refreshListener) {
        setInitListener(listener);
        mRefreshListener = refreshListener;
    }

    @Override
    protected void initData() {
        mAction.setText(R.string.health_read_band);
        mAction.setVisibility(View.VISIBLE);
        super.initData();
    }

    @Override
    protected void processClick(View v) {
        if (v.getId() == R.id.health_action && checkBleConnected() && mRefreshListener != null) {
            mRefreshListener.refreshBand();
        }
    }

    @Override
    protected List<Row> loadRows() {
        List<Row> rows = new ArrayList<>();
        for (BloodPressure pressure : new BloodPressureDAL().queryAll()) {
            rows.add(new Row(pressure.getTime(), getString(R.string.health_pressure_value,
                    (int) pressure.getSbp(), (int) pressure.getDbp()), null));
        }
        return rows;
    }
}
