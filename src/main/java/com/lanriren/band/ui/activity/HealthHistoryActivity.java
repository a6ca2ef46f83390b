/*
 * Gathers the four kinds of measurement from their own DAL queries into one list of (time, text)
 * pairs, sorts that list by time and hands only the texts to a plain list adapter. Each row's text
 * comes from a string resource filled with the formatted time and the value or values. The time
 * stays beside the text only as the sort key.
 */
package com.lanriren.band.ui.activity;

import android.util.Pair;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanriren.band.R;
import com.lanriren.band.db.bean.BloodOxygen;
import com.lanriren.band.db.bean.BloodPressure;
import com.lanriren.band.db.bean.Fatigue;
import com.lanriren.band.db.bean.HeartRate;
import com.lanriren.band.db.sqlitedal.BloodOxygenDAL;
import com.lanriren.band.db.sqlitedal.BloodPressureDAL;
import com.lanriren.band.db.sqlitedal.FatigueDAL;
import com.lanriren.band.db.sqlitedal.HeartRateDAL;
import com.lanriren.band.ui.activity.base.HomeBaseActivity;
import com.lanriren.band.ui.view.TitleBar;
import com.lanriren.band.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The stored health measurements of every kind (heart rate, blood pressure, blood oxygen,
 * fatigue) in one list, newest first.
 */
public class HealthHistoryActivity extends HomeBaseActivity {

    private TitleBar mTitleBar;
    private ListView mListView;

    @Override
    public void initUI() {
        setContentView(R.layout.activity_history);
        mTitleBar = findViewById(R.id.history_title);
        mTitleBar.setTitleText(getString(R.string.home_health_history));
        mListView = findViewById(R.id.history_list);
        // The view history_empty shows in place of the list whenever the adapter set in initData
        // has no rows.
        mListView.setEmptyView(findViewById(R.id.history_empty));
    }

    @Override
    public void initData() {
        // Each pair holds the record's time as its sort key and its finished display line. The
        // four kinds are merged here because each DAL returns only its own records.
        List<Pair<Long, String>> records = new ArrayList<>();
        for (HeartRate rate : new HeartRateDAL().queryAll()) {
            records.add(Pair.create(rate.getTime(), getString(R.string.home_health_rate,
                    DateUtils.getRateFormatTime(rate.getTime()), rate.getValue())));
        }
        for (BloodPressure pressure : new BloodPressureDAL().queryAll()) {
            // Systolic and diastolic are cast to int before formatting, so any fraction is
            // dropped: 120.7 shows as 120.
            records.add(Pair.create(pressure.getTime(), getString(R.string.home_health_pressure,
                    DateUtils.getRateFormatTime(pressure.getTime()), (int) pressure.getSbp(), (int) pressure.getDbp())));
        }
        for (BloodOxygen oxygen : new BloodOxygenDAL().queryAll()) {
            records.add(Pair.create(oxygen.getTime(), getString(R.string.home_health_oxygen,
                    DateUtils.getRateFormatTime(oxygen.getTime()), oxygen.getValue())));
        }
        for (Fatigue fatigue : new FatigueDAL().queryAll()) {
            records.add(Pair.create(fatigue.getTime(), getString(R.string.home_health_fatigue,
                    DateUtils.getRateFormatTime(fatigue.getTime()), fatigue.getValue())));
        }
        // Comparing b to a gives descending order, so times 300, 100, 200 become 300, 200, 100.
        // Collections.sort is stable, so equal times keep the order they were added in: heart
        // rate, pressure, oxygen, fatigue.
        Collections.sort(records, new Comparator<Pair<Long, String>>() {
            @Override
            public int compare(Pair<Long, String> a, Pair<Long, String> b) {
                return Long.compare(b.first, a.first);
            }
        });
        List<String> rows = new ArrayList<>();
        for (Pair<Long, String> record : records) {
            rows.add(record.second);
        }
        // simple_list_item_1 shows each string in a single TextView. An empty rows list leaves the
        // empty view set in initUI on screen.
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void initListener() {
        mTitleBar.setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                finish();
            }
        });
    }

    @Override
    protected void processClick(View v) {
    }
}
