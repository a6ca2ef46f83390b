/*
 * Shows today's step totals and keeps the database up to date from the band. The band sync calls
 * readDay for a given day offset, which asks the band for that day's step details, stores any it
 * gets through StepDetailsDAL and then reports the outcome with onDayRead. startLoadData reads
 * back today's stored record through the same DAL and fills the three text views. Those views
 * exist only after initView has run.
 */
package com.lanriren.band.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.lanriren.band.R;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.db.bean.StepDetails;
import com.lanriren.band.db.sqlitedal.StepDetailsDAL;
import com.lanriren.band.ui.activity.StepHistoryActivity;
import com.lanriren.band.utils.DateUtils;
import com.lanriren.band.utils.MetricChangeUtil;
import com.lanriren.bandapi.IOdmOpResponse;
import com.lanriren.bandapi.OdmHandle;
import com.lanriren.bandapi.entity.BleStepDetails;
import com.lanriren.bandapi.req.ReadStepDetailsReq;
import com.lanriren.bandapi.rsp.ReadStepDetailsRsp;

import java.util.List;

/**
 * The home page's step tab: today's steps against the goal, distance, calories and active time,
 * from the step details the band syncs into the database.
 */
public class HeyStepFragment extends HeyBandSyncFragment {

    /**
     * The band counts steps in 15-minute slots.
     */
    private static final int INTERVAL = 15;

    private TextView mStepsView;
    private TextView mGoalView;
    private TextView mDetailView;
    /**
     * Shared by readDay, which writes the band's details, and startLoadData, which reads today's
     * record back.
     */
    private final StepDetailsDAL mStepDetailsDAL = new StepDetailsDAL();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, since the framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_hey_step, container, false);
        mStepsView = view.findViewById(R.id.hey_step_count);
        mGoalView = view.findViewById(R.id.hey_step_goal);
        mDetailView = view.findViewById(R.id.hey_step_detail);
        initRefreshView((XRefreshView) view.findViewById(R.id.hey_step_refresh));
        return view;
    }

    @Override
    protected void initData() {
        // The first fill comes from what is already stored, so the page shows numbers before any
        // new band read finishes.
        startLoadData();
    }

    @Override
    protected void readDay(final int dayOffset) {
        OdmHandle.getInstance(getContext()).executeReqCmd(new ReadStepDetailsReq(dayOffset), new IOdmOpResponse<ReadStepDetailsRsp>() {
            @Override
            public void onDataResponse(ReadStepDetailsRsp resultEntity) {
                List<BleStepDetails> details = resultEntity.getStepDetails();
                // A record is stored only when the status is 0 and the band returned at least one
                // slot. Its date is taken from the first slot's year, month and day.
                if (resultEntity.getStatus() == 0 && !details.isEmpty()) {
                    BleStepDetails first = details.get(0);
                    mStepDetailsDAL.insertOrUpdate(new StepDetails(null, DEVICE_TYPE, AppConfig.getDeviceMacAddress(),
                            DateUtils.getDateTime(first.getYear(), first.getMonth(), first.getDay()), INTERVAL, false, details));
                }
                // This still reports success when the status is 0 but the list is empty. In that
                // case nothing was stored.
                onDayRead(dayOffset, resultEntity.getStatus() == 0);
            }

            @Override
            public void onActionResult(int actionCode) {
                // Only a non-zero action code is reported here, as a failure. A zero code leaves
                // the report to onDataResponse.
                if (actionCode != 0) {
                    onDayRead(dayOffset, false);
                }
            }
        });
    }

    @Override
    public void startLoadData() {
        // Returns when called before initView has set the views, for example by a sync that runs
        // before the page is built.
        if (mStepsView == null) {
            return;
        }
        StepDetails today = mStepDetailsDAL.query(dayKey(0));
        // All four values stay 0 when no record exists for today, so an empty day shows zeros
        // rather than stale numbers.
        int steps = 0, meters = 0, calories = 0, minutes = 0;
        if (today != null) {
            // The record keeps one value per 15-minute slot, so the day's totals are sums over its
            // slots.
            steps = StepHistoryActivity.sum(today.getCounts());
            meters = StepHistoryActivity.sum(today.getMiles());
            calories = StepHistoryActivity.sum(today.getCalories());
            minutes = today.getTotalActiveTime();
        }
        mStepsView.setText(String.valueOf(steps));
        // The goal is read from AppConfig on every refresh, so a changed target shows on the next
        // load.
        mGoalView.setText(getString(R.string.home_step_goal, AppConfig.getSportTarget()));
        // the band's distance is in metres
        mDetailView.setText(getString(R.string.home_step_detail,
                MetricChangeUtil.getCurrentValueString(getContext(), 2, meters / 1000.0), calories, minutes));
    }
}
