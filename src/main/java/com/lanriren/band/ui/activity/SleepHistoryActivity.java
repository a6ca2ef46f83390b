/*
 * Lists each stored sleep day as a text row of its date and its total, deep and shallow sleep as
 * hours and minutes, pairing every day's details with the day before's to build the night. The
 * first day that queryAll returns becomes the share target: its display and date are kept, and
 * only then does the title bar get its share icon. The share button checks the network, takes a
 * screen snapshot and hands the night's figures to ShareUtil.
 */
package com.lanriren.band.ui.activity;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanriren.band.R;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.common.SleepAnalyzerUtils;
import com.lanriren.band.db.bean.SleepDetails;
import com.lanriren.band.db.bean.SleepDisplay;
import com.lanriren.band.db.sqlitedal.SleepDetailsDAL;
import com.lanriren.band.third.ShareUtil;
import com.lanriren.band.ui.activity.base.HomeBaseActivity;
import com.lanriren.band.ui.view.TitleBar;
import com.lanriren.band.utils.DateUtils;
import com.lanriren.band.utils.ImageUtil;
import com.lanriren.band.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The stored sleep days, newest first: the night that ends on each day, as SleepAnalyzerUtils
 * makes it from that day's details and the day before's. The title bar's share button shares the
 * newest night: its minutes asleep, and as its quality the deep sleep's share of them in percent.
 */
public class SleepHistoryActivity extends HomeBaseActivity {

    private TitleBar mTitleBar;
    private ListView mListView;
    /**
     * The date of the first row, kept for sharing; null while no day is stored.
     */
    private String mNewestDate;
    private SleepDisplay mNewest;

    @Override
    public void initUI() {
        setContentView(R.layout.activity_history);
        mTitleBar = findViewById(R.id.history_title);
        mTitleBar.setTitleText(getString(R.string.home_sleep_history));
        mListView = findViewById(R.id.history_list);
        mListView.setEmptyView(findViewById(R.id.history_empty));
    }

    @Override
    public void initData() {
        SleepDetailsDAL dal = new SleepDetailsDAL();
        List<String> rows = new ArrayList<>();
        for (SleepDetails day : dal.queryAll()) {
            // Each row costs one extra query: the day before's details are looked up by the key
            // that dayBefore builds.
            SleepDisplay night = SleepAnalyzerUtils.getSleepDisplay(day, dal.query(dayBefore(day.getDate())));
            if (mNewest == null) {
                mNewest = night;
                mNewestDate = day.getDate();
                mTitleBar.setRightImage(R.drawable.health_share);
            }
            rows.add(getString(R.string.home_sleep_row, day.getDate(), duration(this, night.getTotalSleepDuration()),
                    duration(this, night.getDeepSleepDuration()), duration(this, night.getShallowSleepDuration())));
        }
        // With no rows the adapter is empty, and the list shows history_empty, which initUI set as
        // its empty view.
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    /**
     * The "yyyy-MM-dd" key of the day before the given one.
     */
    public static String dayBefore(String date) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(DateUtils.getLongFromTimeString(date));
        // Calendar.add rolls across month and year borders, so the first of a month gives the last
        // day of the month before.
        day.add(Calendar.DAY_OF_MONTH, -1);
        // Calendar months start at 0, hence the +1 before formatting.
        return DateUtils.getDateTime(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Seconds as hours and minutes, e.g. 27000 gives "7h 30m".
     */
    public static String duration(Context context, int seconds) {
        // Integer division drops the leftover seconds: 3725 gives 1 hour and 3725 / 60 % 60 = 2
        // minutes.
        return context.getString(R.string.home_duration, seconds / 3600, seconds / 60 % 60);
    }

    @Override
    public void initListener() {
        mTitleBar.setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                finish();
            }

            @Override
            public void onRightImageClick() {
                if (!NetworkUtil.isNetworkConnected(SleepHistoryActivity.this)) {
                    showToast(R.string.net_timeout_toast);
                    return;
                }
                // Quality is a whole percent: 28800 s asleep with 7200 s deep shares 480 minutes
                // and 7200 * 100 / 28800 = 25. A zero total shares 0 rather than dividing by zero.
                int total = mNewest.getTotalSleepDuration();
                ImageUtil.snapShotWithoutStatusBar(SleepHistoryActivity.this);
                new ShareUtil(SleepHistoryActivity.this).shareSleep(AppConfig.getLanguage(SleepHistoryActivity.this),
                        total / 60, total == 0 ? 0 : mNewest.getDeepSleepDuration() * 100 / total, "day", mNewestDate);
            }
        });
    }

    @Override
    protected void processClick(View v) {
    }
}
