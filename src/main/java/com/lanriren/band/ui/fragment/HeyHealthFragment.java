/*
 * Shows at most four rows: the latest stored heart rate, blood pressure, blood oxygen and fatigue.
 * They are reloaded when the presenter reports that its sync has finished. The base class first
 * loads what is already stored, and only then is the presenter started. The load-failed callbacks
 * do nothing, so a kind whose load failed keeps its stored value.
 */
package com.lanriren.band.ui.fragment;

import com.lanriren.band.R;
import com.lanriren.band.db.bean.BloodOxygen;
import com.lanriren.band.db.bean.BloodPressure;
import com.lanriren.band.db.bean.Fatigue;
import com.lanriren.band.db.bean.HeartRate;
import com.lanriren.band.db.sqlitedal.BloodOxygenDAL;
import com.lanriren.band.db.sqlitedal.BloodPressureDAL;
import com.lanriren.band.db.sqlitedal.FatigueDAL;
import com.lanriren.band.db.sqlitedal.HeartRateDAL;
import com.lanriren.band.mvp.presenter.HeyHealthSyncPresenter;
import com.lanriren.band.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page's health tab (plainest form): the latest heart rate, blood pressure, blood oxygen
 * and fatigue stored, refreshed when HeyHealthSyncPresenter has synced the five kinds from the
 * server, which it starts when the page is made.
 */
public class HeyHealthFragment extends HealthPageFragment {

    private HeyHealthSyncPresenter mPresenter;

    public void setInitListener(MainActivity.RequestListener listener) {
    }

    public void setPresenter(HeyHealthSyncPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected void initData() {
        super.initData();
        // The presenter is built with this page; start is then called on the one held in
        // mPresenter, which setPresenter sets.
        new HeyHealthSyncPresenter(this);
        mPresenter.start();
    }

    @Override
    protected List<Row> loadRows() {
        // A kind with nothing stored is left out, so the list may have fewer than four rows or
        // none; with none, the top value shows "--".
        List<Row> rows = new ArrayList<>();
        HeartRate rate = new HeartRateDAL().queryLatest();
        if (rate != null) {
            rows.add(new Row(rate.getTime(), getString(R.string.health_rate_value, rate.getValue()), null));
        }
        List<BloodPressure> pressures = new BloodPressureDAL().queryAll();
        if (!pressures.isEmpty()) {
            // Blood pressure is read without queryLatest: the first row of queryAll is taken,
            // which is the same reading the pressure page puts on top.
            BloodPressure pressure = pressures.get(0);
            rows.add(new Row(pressure.getTime(), getString(R.string.health_pressure_value,
                    (int) pressure.getSbp(), (int) pressure.getDbp()), null));
        }
        BloodOxygen oxygen = new BloodOxygenDAL().queryLatest();
        if (oxygen != null) {
            rows.add(new Row(oxygen.getTime(), getString(R.string.health_oxygen_value, (int) oxygen.getValue()), null));
        }
        Fatigue fatigue = new FatigueDAL().queryLatest();
        if (fatigue != null) {
            rows.add(new Row(fatigue.getTime(), getString(R.string.health_fatigue_value, fatigue.getValue()), null));
        }
        return rows;
    }

    public void onLoadHeartRateFailed() {
    }

    public void onLoadBloodPressureFailed() {
    }

    public void onLoadBloodOxygenFailed() {
    }

    public void onLoadFatigueFailed() {
    }

    public void onLoadRealRateFailed() {
    }

    public void onLoadHealthDataFinished() {
        refresh();
    }
}
