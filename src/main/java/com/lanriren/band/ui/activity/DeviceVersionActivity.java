package com.lanriren.band.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.lanriren.band.R;
import com.lanriren.band.cache.DeviceCache;
import com.lanriren.band.cache.VersionEntity;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.ui.activity.base.DeviceBaseActivity;
import com.lanriren.band.ui.view.TitleBar;

/**
 * The band's versions as the device page read them (DeviceCache slot 2): hardware, firmware and
 * the latest firmware the server offers for that hardware.
 */
public class DeviceVersionActivity extends DeviceBaseActivity {

    @Override
    public void initUI() {
        setContentView(R.layout.activity_device_version);
        mPageName = getClass().getSimpleName();
    }

    @Override
    public void initData() {
        Object cached = DeviceCache.getInstanse().get(2);
        VersionEntity version = cached instanceof VersionEntity ? (VersionEntity) cached : new VersionEntity();
        String latest = AppConfig.getLastVersion(version.hwVersion);
        ((TextView) findViewById(R.id.hardware_version)).setText(version.hwVersion);
        ((TextView) findViewById(R.id.firmware_version_text)).setText(version.fwVersion);
        ((TextView) findViewById(R.id.latest_version)).setText(latest.isEmpty() ? version.latestVersion : latest);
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

    @Override
    public void onDisconnectBle() {
        finish();
    }
}
