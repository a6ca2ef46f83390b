package com.lanriren.band.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanriren.band.R;
import com.lanriren.band.db.bean.RealRate;
import com.lanriren.band.ui.activity.HealthHomeActivity;
import com.lanriren.band.ui.activity.RealRateReportActivity;
import com.lanriren.band.ui.activity.base.HomeBaseFragment;
import com.lanriren.band.utils.DateUtils;

import java.util.List;

/**
 * A page of HealthHomeActivity: the latest value of its kind on top and its stored records below,
 * as loadRows gives them (newest first). refresh() reloads them from the database on the main
 * thread, whichever thread asks (the screen's sync callbacks run on other threads). A row that
 * holds a real-time measurement opens its report when tapped.
 */
public abstract class HealthPageFragment extends HomeBaseFragment {

    /** One record as the page shows it. */
    protected static class Row {
        final long time;
        final String value;
        final RealRate realRate;

        Row(long time, String value, RealRate realRate) {
            this.time = time;
            this.value = value;
            this.realRate = realRate;
        }

        @Override
        public String toString() {
            return DateUtils.getRateFormatTime(time) + "   " + value;
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mLatest;
    protected Button mAction;
    private ArrayAdapter<Row> mAdapter;

    protected abstract List<Row> loadRows();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_page, container, false);
        mLatest = view.findViewById(R.id.health_latest);
        mAction = view.findViewById(R.id.health_action);
        ListView records = view.findViewById(R.id.health_records);
        mAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        records.setAdapter(mAdapter);
        records.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Row row = mAdapter.getItem(position);
                if (row.realRate != null) {
                    RealRateReportActivity.showRealRateReport(getContext(), row.realRate);
                }
            }
        });
        return view;
    }

    @Override
    protected void initData() {
        refresh();
    }

    @Override
    protected void initListener() {
        mAction.setOnClickListener(this);
    }

    @Override
    protected void processClick(View v) {
    }

    /**
     * The screen's way to lock its paging; a page that only lists records never locks it.
     */
    public void setInitListener(HealthHomeActivity.ScrollerListener listener) {
    }

    /**
     * The pager makes this the page the user sees: its rows are loaded again, since a sync may
     * have stored more while another page was current.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refresh();
        }
    }

    public void refresh() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdapter == null || isNotAttach()) {
                    return;
                }
                List<Row> rows = loadRows();
                mAdapter.clear();
                mAdapter.addAll(rows);
                mLatest.setText(rows.isEmpty() ? "--" : rows.get(0).value);
            }
        });
    }
}
