/*
 * Shows a firmware offer and runs its over-the-air update. The extras set by start are read in
 * initData, which fills in the version and notes and, when the DFU-mode flag is set, begins the
 * update at once; otherwise the Update button begins it. startUpdate disables the button and
 * starts StartDfuService with the download URL, the saved band address and name, and a fixed local
 * zip path. The progress listener, registered in initListener and removed in onDestroy, moves the
 * bar and status text as DfuService reports. Only an error enables the button again.
 */
package com.lanriren.band.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanriren.band.R;
import com.lanriren.band.cache.DeviceCache;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.common.Constants;
import com.lanriren.band.db.bean.DfuInfo;
import com.lanriren.band.dfu.StartDfuService;
import com.lanriren.band.ui.activity.base.HomeBaseActivity;
import com.lanriren.band.ui.view.TitleBar;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * Firmware update over the air: shows the new version and its notes; Update (at once when the band
 * waits in its DFU mode) has StartDfuService download the firmware and hand it to DfuService, and
 * the screen shows DfuService's progress and result.
 */
public class FirmwareOtaUpdateActivity extends HomeBaseActivity {

    /**
     * Intent extra keys, shared by start (which writes them) and initData (which reads them).
     */
    private static final String EXTRA_DFU_INFO = "dfu_info";
    private static final String EXTRA_DFU_MODE = "dfu_mode";

    private DfuInfo mDfuInfo;
    private ProgressBar mProgress;
    private TextView mState;
    private View mUpdate;

    /**
     * The callbacks write to the views found in initUI, which HomeBaseActivity runs before
     * initListener registers this listener.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed,
                                      int currentPart, int partsTotal) {
            mProgress.setProgress(percent);
            mState.setText(getString(R.string.firmware_ota_progress, percent));
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            // Completion fills the bar whatever percent the last progress event reported.
            mProgress.setProgress(100);
            mState.setText(R.string.firmware_ota_completed);
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            mState.setText(getString(R.string.firmware_ota_failure, message));
            // Re-enabling lets the user retry after a failure; completion leaves the button
            // disabled.
            mUpdate.setEnabled(true);
        }
    };

    /**
     * @param isDfuMode the band waits in its DFU mode: the update starts at once
     */
    public static void start(Context context, DfuInfo dfuInfo, boolean isDfuMode) {
        Intent intent = new Intent(context, FirmwareOtaUpdateActivity.class);
        intent.putExtra(EXTRA_DFU_INFO, dfuInfo);
        intent.putExtra(EXTRA_DFU_MODE, isDfuMode);
        context.startActivity(intent);
    }

    /**
     * Opens the update under the battery rule of the device page's forced update, for the screens
     * that offer one.
     *
     * @return whether the update screen was opened
     */
    public static boolean startIfCharged(Context context, DfuInfo dfuInfo) {
        // Nothing opens, and no toast shows, unless the cache holds an Integer under key 3.
        Object batteryObject = DeviceCache.getInstanse().get(3);
        if (batteryObject != null && (batteryObject instanceof Integer)) {
            Integer batteryValue = (Integer) batteryObject;
            // The value must be strictly above 30: for example, 31 opens the screen, while 30
            // shows the toast and returns false.
            if (batteryValue > 30) {
                start(context, dfuInfo, false);
                return true;
            } else {
                Toast.makeText(context, R.string.enough_electric, Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

    @Override
    public void initUI() {
        setContentView(R.layout.activity_firmware_ota_update);
        mProgress = findViewById(R.id.ota_progress);
        mState = findViewById(R.id.ota_state);
        mUpdate = findViewById(R.id.ota_update);
    }

    @Override
    public void initData() {
        // The next lines read the DfuInfo without a null check, so the caller must supply it, as
        // start does.
        mDfuInfo = (DfuInfo) getIntent().getSerializableExtra(EXTRA_DFU_INFO);
        ((TextView) findViewById(R.id.ota_version)).setText(getString(R.string.firmware_ota_version, mDfuInfo.getVersion()));
        ((TextView) findViewById(R.id.ota_desc)).setText(mDfuInfo.getDesc());
        if (getIntent().getBooleanExtra(EXTRA_DFU_MODE, false)) {
            startUpdate();
        }
    }

    @Override
    public void initListener() {
        mUpdate.setOnClickListener(this);
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
        ((TitleBar) findViewById(R.id.title_bar)).setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                finish();
            }
        });
    }

    @Override
    protected void processClick(View v) {
        if (v.getId() == R.id.ota_update) {
            startUpdate();
        }
    }

    private void startUpdate() {
        // Disabling the button keeps a second tap from starting StartDfuService again while an
        // update runs.
        mUpdate.setEnabled(false);
        mProgress.setProgress(0);
        mState.setText(R.string.firmware_download_downloading);
        Intent intent = new Intent(this, StartDfuService.class);
        intent.putExtra(StartDfuService.EXTRA_URL, mDfuInfo.getDownloadUrl());
        intent.putExtra(StartDfuService.EXTRA_DEVICE_ADDRESS, AppConfig.getDeviceMacAddress());
        intent.putExtra(StartDfuService.EXTRA_DEVICE_NAME, AppConfig.getDeviceName());
        // The firmware is downloaded to this fixed file under Constants.APP_DUF, so each update
        // writes to the same path.
        intent.putExtra(StartDfuService.EXTRA_URL_FILEPATH, Constants.APP_DUF + "SmartBand.zip");
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        // Removing the listener here stops DfuService's later reports from reaching the views of a
        // destroyed screen.
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
        super.onDestroy();
    }
}
