/*
 * Shows and changes whether AGPS is enabled on the connected band, and starts a file update once
 * it is switched on. On each resume it closes at once if no BLE link is up. Otherwise it shows the
 * last AGPS update time and takes the on/off state from DeviceCache key 31, asking
 * CommonAGPSPresenter to read it from the band only when no Boolean is cached there. Toggling
 * writes the new state through the presenter; when the write succeeds the state is cached and, if
 * enabled, a DeviceUpdateLitePresenter is started. mEnable is the one state shared by the toggle,
 * the cache and the file callback.
 */
package com.lanriren.band.ui.activity.common;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanriren.band.R;
import com.lanriren.band.cache.DeviceCache;
import com.lanriren.band.cache.DeviceFile;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.mvp.presenter.CommonAGPSPresenter;
import com.lanriren.band.mvp.presenter.DeviceUpdateLitePresenter;
import com.lanriren.band.ui.activity.base.DeviceBaseActivity;
import com.lanriren.band.ui.activity.device.BandFileUpdateActivity;
import com.lanriren.band.ui.view.SettingItemView;
import com.lanriren.band.ui.view.TitleBar;
import com.lanriren.band.utils.DateUtils;
import com.lanriren.nble.base.BleOperateManager;

import java.util.ArrayList;

public class CommonAGPSActivity extends DeviceBaseActivity implements CommonAGPSPresenter.CommonAGPSView,
        SettingItemView.CheckChangeListener, DeviceUpdateLitePresenter.DeviceUpdateLite {
    @BindView(R.id.title_bar)
    TitleBar mTitleBar;
    @BindView(R.id.update)
    TextView mUpdate;
    @BindView(R.id.agps_state)
    SettingItemView mAgpsState;
    /**
     * Issues the AGPS read (start) and write (writeAgps) requests for this screen.
     */
    private CommonAGPSPresenter mPresenter;
    /**
     * Last known AGPS state, set from the cache, a read result or the toggle, and put back into
     * the cache after a successful write.
     */
    private boolean mEnable;

    @Override
    public void initUI() {
        setContentView(R.layout.activity_common_agps);
        ButterKnife.bind(this);
    }

    @Override
    public void initData() {
        mPresenter = new CommonAGPSPresenter(this);
    }

    @Override
    public void initListener() {
        mAgpsState.setOnCheckChangeListener(this);
        mTitleBar.setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (BleOperateManager.getInstance(this).isConnected()) {
            String time = DateUtils.getRateFormatTime(AppConfig.getAGPSUpdateTime());
            mUpdate.setText(getString(R.string.device_common_agps_update_time, time));
            Object cached = DeviceCache.getInstanse().get(31);
            Log.i("Jxr35", "CommonAGPSActivity.. cached: " + cached);
            // A cached Boolean skips the BLE read. Any other value, or none, triggers a read, and
            // the loading dialog stays up until readAGPSSuccess or onExecuteCmdFailure dismisses
            // it.
            if (cached != null && cached instanceof Boolean) {
                mEnable = (boolean) cached;
                updateView();
            } else {
                mPresenter.start();
                showMyDialog();
            }
        } else {
            showToast(R.string.ble_connect_timeout);
            finish();
        }
    }

    private void updateView() {
        mAgpsState.setToggleChecked(mEnable);
    }

    @Override
    public void onDisconnectBle() {
        showToast(R.string.ble_connect_timeout);
        finish();
    }

    @Override
    public void onLoadAGPSFileComplete(ArrayList<DeviceFile> deviceFiles) {
        Log.i("Jxr35", "==========下载文件完成（AGPS）.. deviceFiles: " + deviceFiles + ", mEnable: " + mEnable);
        // Files go to the update screen only while AGPS is on; if it was switched off in the
        // meantime they are dropped.
        if (mEnable) {
            BandFileUpdateActivity.start(getContext(), deviceFiles, true);
        }
    }

    @Override
    public void readAGPSSuccess(boolean enable) {
        Log.i("Jxr35", "CommonAGPSActivity .. readAGPSSuccess.. enable: " + enable);
        dismissMyDialog();
        mEnable = enable;
        updateView();
    }

    @Override
    public void writeAGPSSuccess() {
        Log.i("Jxr35", "CommonAGPSActivity .. writeAGPSSuccess..");
        dismissMyDialog();
        // The state is cached only after the band confirms the write, so the next resume shows it
        // without a read.
        DeviceCache.getInstanse().put(31, mEnable);
        if (mEnable) {
            // Enabling AGPS starts a lightweight device update check with this activity as its
            // DeviceUpdateLite listener.
            new DeviceUpdateLitePresenter(this).start();
        }
    }

    @Override
    public void onExecuteCmdFailure(int code) {
        Log.i("Jxr35", "CommonAGPSActivity .. onExecuteCmdFailure.. code: " + code);
        // On failure the dialog closes and the cache is left as it was.
        dismissMyDialog();
    }

    @Override
    protected void processClick(View view) {
    }

    @Override
    public void onToggleCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mEnable = isChecked;
        updateView();
        mPresenter.writeAgps(mEnable);
        // The dialog stays up until writeAGPSSuccess or onExecuteCmdFailure dismisses it.
        showMyDialog();
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * The DeviceUpdateLite callbacks below take no action on this screen.
     */
    @Override
    public void onLoadDeviceFileComplete(ArrayList<DeviceFile> deviceFiles) {
    }

    @Override
    public void onLoadDeviceFileFailure() {
    }

    @Override
    public void onDeviceNeedFile(boolean isNeed) {
    }

}
