package com.lanriren.band.ui.fragment;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.andview.refreshview.XRefreshView;
import com.lanriren.band.R;
import com.lanriren.band.ui.activity.MainActivity;
import com.lanriren.band.ui.activity.base.HomeBaseFragment;
import com.lanriren.band.utils.DateUtils;

import java.util.Calendar;

/**
 * Base of the home page's step, sleep and sport pages. A pull (or the page's tab) reads the band's
 * records day by day, today first, then shows the page again. While it reads,
 * the main screen keeps the user on the page (RequestListener); the band has 25 s to answer.
 */
abstract class HeyBandSyncFragment extends HomeBaseFragment {

    /**
     * The band keeps a week: today and the six days before.
     */
    static final int SYNC_DAYS = 7;
    static final String DEVICE_TYPE = "Hey_BAND";
    private static final int TIME_OUT = 25 * 1000;

    protected XRefreshView mXRefreshView;
    private MainActivity.RequestListener mSyncBleListener;
    private boolean mSyncing;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeOut = new Runnable() {
        @Override
        public void run() {
            syncEnd(R.string.band_timeout_toast);
        }
    };

    /**
     * Asks the band for one day's records (0 today, 1 yesterday...), keeps them and calls
     * onDayRead.
     */
    protected abstract void readDay(int dayOffset);

    /**
     * Shows what the page keeps.
     */
    public abstract void startLoadData();

    protected void initRefreshView(XRefreshView refreshView) {
        mXRefreshView = refreshView;
        mXRefreshView.setPullLoadEnable(false);
        mXRefreshView.setPullRefreshEnable(true);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                if (checkBleConnected()) {
                    mSyncing = true;
                    mSyncBleListener.onUnEnable();
                    mHandler.postDelayed(mTimeOut, TIME_OUT);
                    readDay(0);
                } else {
                    mXRefreshView.stopRefresh();
                }
            }
        });
    }

    /**
     * One day answered: the next one is read; the sync ends after the last day or on an error.
     * Answers after the end (a late one after the timeout) are dropped.
     */
    protected void onDayRead(int dayOffset, boolean success) {
        if (!mSyncing || isNotAttach()) {
            return;
        }
        if (!success) {
            syncEnd(R.string.home_sync_failed);
        } else if (dayOffset + 1 < SYNC_DAYS) {
            readDay(dayOffset + 1);
        } else {
            syncEnd(R.string.band_success_toast);
        }
    }

    private void syncEnd(int toast) {
        mHandler.removeCallbacks(mTimeOut);
        mSyncing = false;
        if (isNotAttach()) {
            return;
        }
        mXRefreshView.stopRefresh();
        mSyncBleListener.onEnable();
        showToast(toast);
        startLoadData();
    }

    /**
     * The "yyyy-MM-dd" key of the day dayOffset days before today.
     */
    static String dayKey(int dayOffset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -dayOffset);
        return DateUtils.getDateTime(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
    }

    public void setInitListener(MainActivity.RequestListener listener) {
        mSyncBleListener = listener;
    }

    /**
     * The home page's tab: a refresh as if the user had pulled.
     */
    public void xRefreshViewStartRefresh() {
        mXRefreshView.startRefresh();
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void processClick(View v) {
    }

    @Override
    public void onDestroyView() {
        mHandler.removeCallbacks(mTimeOut);
        mSyncing = false;
        super.onDestroyView();
    }
}
