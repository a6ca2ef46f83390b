/*
 * Drives a run through RunningService by sending it the wanted state (START, PAUSE or RUNNING,
 * STOP). It redraws from the newest RunDisplay in the database, not from the service or the event.
 * mRunDisplay always holds the run the last redraw read, and the button clicks decide from it. A
 * stop event swaps the control buttons for the share button; sharing takes a screenshot and hands
 * over to ShareUtil.
 */
package com.lanriren.band.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanriren.band.R;
import com.lanriren.band.db.bean.RunDisplay;
import com.lanriren.band.db.sqlitedal.RunDisplayDAL;
import com.lanriren.band.event.RunEvent;
import com.lanriren.band.service.RunningService;
import com.lanriren.band.third.ShareUtil;
import com.lanriren.band.ui.activity.base.HomeBaseActivity;
import com.lanriren.band.ui.view.TitleBar;
import com.lanriren.band.utils.ImageUtil;
import com.lanriren.band.utils.MetricChangeUtil;
import com.lanriren.band.utils.NetworkUtil;

import java.util.Locale;

/**
 * The run that RunningService records: its time, distance and state, refreshed with each save
 * (RunEvent), and the buttons that pause, continue and stop it. Once the stopped run is saved, the
 * screen ends the service, so that the next run starts a fresh one, and offers to share the run.
 */
public class RunningActivity extends HomeBaseActivity {

    /**
     * Intent keys. A missing or false STARTED makes initData start a new run.
     */
    private static final String SPORT_TYPE = "sport_type";
    private static final String STARTED = "started";

    private final RunDisplayDAL mRunDisplayDAL = new RunDisplayDAL();
    private TextView mTime, mDistance, mState;
    private Button mPause, mStop, mShare;
    private RunDisplay mRunDisplay;
    private int mType;

    /**
     * started: the run is going already (from the run's notification); otherwise opening the
     * screen starts a run of this type (RunningSetting's walking, running, riding).
     */
    public static Intent getRunningActivityIntent(Context context, int type, boolean started) {
        return new Intent(context, RunningActivity.class).putExtra(SPORT_TYPE, type).putExtra(STARTED, started);
    }

    @Override
    public void initUI() {
        setContentView(R.layout.activity_running);
        mPageName = getClass().getSimpleName();
        mTime = (TextView) findViewById(R.id.running_time);
        mDistance = (TextView) findViewById(R.id.running_distance);
        mState = (TextView) findViewById(R.id.running_state);
        mPause = (Button) findViewById(R.id.running_pause);
        mStop = (Button) findViewById(R.id.running_stop);
        mShare = (Button) findViewById(R.id.running_share);
    }

    @Override
    public void initData() {
        // A missing type reads as 0.
        mType = getIntent().getIntExtra(SPORT_TYPE, 0);
        // With STARTED false or absent, every opening of the screen sends START to the service.
        // With true it only redraws.
        if (!getIntent().getBooleanExtra(STARTED, false)) {
            RunningService.startRunningService(this, mType, RunDisplay.START);
        }
        updateView();
    }

    @Override
    public void initListener() {
        mPause.setOnClickListener(this);
        mStop.setOnClickListener(this);
        mShare.setOnClickListener(this);
        ((TitleBar) findViewById(R.id.title_bar)).setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                finish();
            }
        });
    }

    public void onEventMainThread(RunEvent event) {
        // The view is redrawn from the database. Only the event's state is read, to see whether
        // the run has stopped.
        updateView();
        if (event.state == RunDisplay.STOP) {
            stopService(new Intent(this, RunningService.class));
            // Once the run has stopped, the pause and stop buttons are hidden, and nothing on this
            // screen shows them again.
            mPause.setVisibility(View.GONE);
            mStop.setVisibility(View.GONE);
            mShare.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the latest run; before the service saved it, the screen shows a run at 0.
     */
    private void updateView() {
        // queryLatest may return null before the first save. mRunDisplay keeps that null, so
        // clicks fall back to mType and treat the run as not paused.
        mRunDisplay = mRunDisplayDAL.queryLatest();
        RunDisplay run = mRunDisplay != null ? mRunDisplay : new RunDisplay();
        long second = run.getDuration();
        // Duration is in seconds: 3725 shows as 01:02:05 (3725/3600 = 1, 3725/60 = 62, 62 % 60 =
        // 2, 3725 % 60 = 5). Hours do not wrap, so 100 hours shows as 100:00:00. Locale.US keeps
        // the digits ASCII.
        mTime.setText(String.format(Locale.US, "%02d:%02d:%02d", second / 3600, second / 60 % 60, second % 60));
        mDistance.setText(MetricChangeUtil.getCurrentValueString(this, 2, run.getDistance() / 1000));
        int state = run.getState();
        // Any state other than PAUSE or STOP, including the default of a fresh RunDisplay, reads
        // as running.
        mState.setText(state == RunDisplay.PAUSE ? R.string.running_paused
                : state == RunDisplay.STOP ? R.string.running_stopped : R.string.running_running);
        // One button toggles: it says continue while paused and pause otherwise, matching the
        // state processClick sends.
        mPause.setText(state == RunDisplay.PAUSE ? R.string.running_continue : R.string.running_pause);
    }

    @Override
    protected void processClick(View v) {
        // The saved run's type wins over the intent's, so a screen reopened with the default type
        // 0 still controls the run in progress.
        int type = mRunDisplay != null ? mRunDisplay.getType() : mType;
        if (v.getId() == R.id.running_pause) {
            // With no saved run yet, the run counts as not paused, so the first press sends PAUSE.
            boolean paused = mRunDisplay != null && mRunDisplay.getState() == RunDisplay.PAUSE;
            RunningService.startRunningService(this, type, paused ? RunDisplay.RUNNING : RunDisplay.PAUSE);
        } else if (v.getId() == R.id.running_stop) {
            RunningService.startRunningService(this, type, RunDisplay.STOP);
        } else if (v.getId() == R.id.running_share) {
            // Sharing needs a connection. Without one only the timeout toast shows and no
            // screenshot is taken.
            if (!NetworkUtil.isNetworkConnected(this)) {
                showToast(R.string.net_timeout_toast);
                return;
            }
            ImageUtil.snapShotWithoutStatusBar(this, "lanriren_run_share.jpg");
            new ShareUtil(this).shareRun();
        }
    }
}
