/*
 * Shows last night's sleep and reads the band's sleep details during the shared sync. Each day
 * that is read is stored through SleepDetailsDAL, and then HeyBandSyncFragment's onDayRead asks
 * for the next day. When the sync ends, the base calls startLoadData, which takes today's and
 * yesterday's stored details and has SleepAnalyzerUtils turn them into one night. The page also
 * draws that night when it is first made, before any sync.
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
import com.lanriren.band.common.SleepAnalyzerUtils;
import com.lanriren.band.db.bean.SleepDetails;
import com.lanriren.band.db.bean.SleepDisplay;
import com.lanriren.band.db.sqlitedal.SleepDetailsDAL;
import com.lanriren.band.ui.activity.SleepHistoryActivity;
import com.lanriren.band.utils.TimeUtils;
import com.lanriren.bandapi.IOdmOpResponse;
import com.lanriren.bandapi.OdmHandle;
import com.lanriren.bandapi.req.ReadSleepDetailsReq;
import com.lanriren.bandapi.rsp.ReadSleepDetailsRsp;

/**
 * The home page's sleep tab: last night, made by SleepAnalyzerUtils from today's and yesterday's
 * sleep details that the band syncs into the database: how long, deep and light, from when to
 * when, and how often the sleeper woke.
 */
public class HeySleepFragment extends HeyBandSyncFragment {

    /**
     * The band rates sleep in 15-minute slots.
     */
    private static final int INTERVAL = 15;

    private TextView mTotalView;
    private TextView mSpanView;
    private TextView mDetailView;
    private final SleepDetailsDAL mSleepDetailsDAL = new SleepDetailsDAL();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hey_sleep, container, false);
        mTotalView = view.findViewById(R.id.hey_sleep_total);
        mSpanView = view.findViewById(R.id.hey_sleep_span);
        mDetailView = view.findViewById(R.id.hey_sleep_detail);
        initRefreshView((XRefreshView) view.findViewById(R.id.hey_sleep_refresh));
        return view;
    }

    @Override
    protected void initData() {
        startLoadData();
    }

    @Override
    protected void readDay(final int dayOffset) {
        OdmHandle.getInstance(getContext()).executeReqCmd(new ReadSleepDetailsReq(dayOffset), new IOdmOpResponse<ReadSleepDetailsRsp>() {
            @Override
            public void onDataResponse(ReadSleepDetailsRsp resultEntity) {
                // Only a status of 0 with at least one detail is stored; an empty day still counts
                // as a success, and the sync moves on to the next day.
                if (resultEntity.getStatus() == 0 && !resultEntity.getSleepDetails().isEmpty()) {
                    // the day is the one of the band's first record
                    mSleepDetailsDAL.insertOrUpdate(new SleepDetails(DEVICE_TYPE, AppConfig.getDeviceMacAddress(),
                            INTERVAL, resultEntity.getSleepDetails(), false));
                }
                onDayRead(dayOffset, resultEntity.getStatus() == 0);
            }

            @Override
            public void onActionResult(int actionCode) {
                // A zero action code waits for onDataResponse; a non-zero one is passed on as a
                // failed day, which ends the sync.
                if (actionCode != 0) {
                    onDayRead(dayOffset, false);
                }
            }
        });
    }

    @Override
    public void startLoadData() {
        // Before initView has run the views are null, so there is nothing to draw yet.
        if (mTotalView == null) {
            return;
        }
        SleepDetails today = mSleepDetailsDAL.query(dayKey(0));
        SleepDetails yesterday = mSleepDetailsDAL.query(dayKey(1));
        // A night runs across midnight, so yesterday's details go in along with today's.
        SleepDisplay night = SleepAnalyzerUtils.getSleepDisplay(today, yesterday);
        mTotalView.setText(SleepHistoryActivity.duration(getContext(), night.getTotalSleepDuration()));
        // Sleep and wake times are seconds since midnight and are turned into clock text by clock.
        mSpanView.setText(getString(R.string.home_sleep_span, clock(night.getSleepTime()), clock(night.getWakeTime())));
        mDetailView.setText(getString(R.string.home_sleep_detail,
                SleepHistoryActivity.duration(getContext(), night.getDeepSleepDuration()),
                SleepHistoryActivity.duration(getContext(), night.getShallowSleepDuration()), night.getWakingCount()));
    }

    /**
     * Seconds since midnight as the clock shows them, e.g. 81300 gives "22:35".
     */
    private static String clock(int seconds) {
        // Whole hours first, then the minutes left over; leftover seconds are dropped, so 3659
        // gives 1 and 0.
        return TimeUtils.getTimeFormat(seconds / 3600, seconds / 60 % 60);
    }
}
