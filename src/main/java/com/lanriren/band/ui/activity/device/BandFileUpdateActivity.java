/*
 * Reads a DeviceFile list from its launching intent and hands it to
 * DeviceUpdatePresenter.startFileInit as soon as the screen is created, so the transfer begins
 * without any user action. The presenter reports back through the view callbacks: progress updates
 * the bar and the text, and completion pins the bar at 100. Losing the band connection shows a
 * toast and finishes the screen, and onDestroy clears the presenter.
 */
package com.lanriren.band.ui.activity.device;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanriren.band.R;
import com.lanriren.band.cache.DeviceFile;
import com.lanriren.band.mvp.presenter.DeviceUpdatePresenter;
import com.lanriren.band.ui.activity.base.DeviceBaseActivity;
import com.lanriren.band.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the band the files it asked for, already downloaded into Constant.APP_UPDATE (band files,
 * or the AGPS file), one after the other through DeviceUpdatePresenter, and shows the progress and
 * the end of the transfer.
 */
public class BandFileUpdateActivity extends DeviceBaseActivity implements DeviceUpdatePresenter.DeviceUpdateView {

    private static final String EXTRA_DEVICE_FILES = "device_files";
    private static final String EXTRA_AGPS = "agps";

    private DeviceUpdatePresenter mPresenter;
    private ProgressBar mProgress;
    private TextView mState;

    public static void start(Context context, ArrayList<DeviceFile> deviceFiles) {
        start(context, deviceFiles, false);
    }

    public static void start(Context context, ArrayList<DeviceFile> deviceFiles, boolean isAGps) {
        Intent intent = new Intent(context, BandFileUpdateActivity.class);
        // The ArrayList goes in as a Serializable extra, so DeviceFile must be serializable for
        // the launch to succeed.
        intent.putExtra(EXTRA_DEVICE_FILES, deviceFiles);
        intent.putExtra(EXTRA_AGPS, isAGps);
        context.startActivity(intent);
    }

    @Override
    public void initUI() {
        setContentView(R.layout.activity_band_file_update);
        mProgress = findViewById(R.id.file_progress);
        mState = findViewById(R.id.file_state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initData() {
        // The flag only picks the title; the same transfer runs either way.
        boolean isAGps = getIntent().getBooleanExtra(EXTRA_AGPS, false);
        ((TitleBar) findViewById(R.id.title_bar)).setTitleText(getString(isAGps ? R.string.band_file_agps_title : R.string.band_file_title));
        mPresenter = new DeviceUpdatePresenter(this);
        // The extra comes back as Serializable and is cast unchecked to the list type, hence the
        // suppressed warning.
        mPresenter.startFileInit((List<DeviceFile>) getIntent().getSerializableExtra(EXTRA_DEVICE_FILES));
    }

    @Override
    public void initListener() {
        ((TitleBar) findViewById(R.id.title_bar)).setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                finish();
            }
        });
    }

    @Override
    protected void processClick(View v) {
    }

    /**
     * The presenter's view interface asks for a Context, and the activity itself serves.
     */
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onSendFileProgress(int index, int total, int percent) {
        mProgress.setProgress(percent);
        // The index is shown one-based: index 0 of 3 at 40 percent fills the format with 1, 3 and
        // 40.
        mState.setText(getString(R.string.band_file_progress, index + 1, total, percent));
    }

    @Override
    public void onSendFileComplete() {
        mProgress.setProgress(100);
        mState.setText(R.string.band_file_completed);
    }

    /**
     * The files come downloaded with the intent: the presenter's own query and download (start)
     * are not used here, so these three are not called.
     */
    @Override
    public void onLoadDeviceFileStart(boolean isAGps) {
    }

    @Override
    public void onLoadDeviceFileFailure() {
    }

    @Override
    public void onLoadDeviceFileComplete(List<DeviceFile> deviceFiles) {
    }

    @Override
    public void onDisconnectBle() {
        showToast(R.string.ble_connect_timeout);
        // Finishing here runs onDestroy, which clears the presenter.
        finish();
    }

    @Override
    protected void onDestroy() {
        // mPresenter was set in initData, which onCreate runs. It is released before the base
        // class unregisters from EventBus and drops the screen from AppManager.
        mPresenter.clear();
        super.onDestroy();
    }
}
