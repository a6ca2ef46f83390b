/*
 * Lists each stored step day as a text row of its date, step total, distance in kilometres to two
 * places and calorie total, each summed from the day's sample strings. The first day that queryAll
 * returns is kept for sharing and is what gives the title bar its share icon. Sharing checks the
 * network, takes a screen snapshot and passes ShareUtil that day's sums and active time.
 */
package com.lanriren.band.ui.activity;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanriren.band.R;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.db.bean.StepDetails;
import com.lanriren.band.db.sqlitedal.StepDetailsDAL;
import com.lanriren.band.third.ShareUtil;
import com.lanriren.band.ui.activity.base.HomeBaseActivity;
import com.lanriren.band.ui.view.TitleBar;
import com.lanriren.band.utils.ImageUtil;
import com.lanriren.band.utils.MetricChangeUtil;
import com.lanriren.band.utils.NetworkUtil;
import com.lanriren.band.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored step days, newest first: the day's steps, distance and calories. The title bar's
 * share button shares the newest day.
 */
public class StepHistoryActivity extends HomeBaseActivity {

    private TitleBar mTitleBar;
    private ListView mListView;
    /**
     * The first listed day; stays null when nothing is stored.
     */
    private StepDetails mNewest;

    @Override
    public void initUI() {
        setContentView(R.layout.activity_history);
        mTitleBar = findViewById(R.id.history_title);
        mTitleBar.setTitleText(getString(R.string.home_step_history));
        mListView = findViewById(R.id.history_list);
        mListView.setEmptyView(findViewById(R.id.history_empty));
    }

    @Override
    public void initData() {
        List<String> rows = new ArrayList<>();
        for (StepDetails day : new StepDetailsDAL().queryAll()) {
            if (mNewest == null) {
                mNewest = day;
                mTitleBar.setRightImage(R.drawable.health_share);
            }
            // the band's distance is in metres
            rows.add(getString(R.string.home_step_row, day.getDate(), sum(day.getCounts()),
                    MetricChangeUtil.getCurrentValueString(this, 2, sum(day.getMiles()) / 1000.0),
                    sum(day.getCalories())));
        }
        // An empty result leaves the list showing history_empty, its empty view from initUI.
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    /**
     * The total of a day's comma-separated samples.
     */
    public static int sum(String values) {
        // Adds up whatever StringUtils.stringToIntArray parses: "120,0,35" gives 155, and an empty
        // array gives 0.
        int total = 0;
        for (int value : StringUtils.stringToIntArray(values)) {
            total += value;
        }
        return total;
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
                // Without a connection nothing is captured or shared, and the user only sees the
                // timeout toast.
                if (!NetworkUtil.isNetworkConnected(StepHistoryActivity.this)) {
                    showToast(R.string.net_timeout_toast);
                    return;
                }
                ImageUtil.snapShotWithoutStatusBar(StepHistoryActivity.this);
                // Unlike the list row, the distance passed here is the raw metre sum, not divided
                // by 1000.
                new ShareUtil(StepHistoryActivity.this).shareStep(AppConfig.getLanguage(StepHistoryActivity.this),
                        sum(mNewest.getCounts()), sum(mNewest.getMiles()), sum(mNewest.getCalories()),
                        mNewest.getTotalActiveTime(), "day", mNewest.getDate());
            }
        });
    }

    @Override
    protected void processClick(View v) {
    }
}
