package com.lanriren.band.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanriren.band.R;
import com.lanriren.band.cache.DeviceCache;
import com.lanriren.band.cache.VersionEntity;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.db.bean.DfuInfo;
import com.lanriren.band.dfu.DeviceInfoHelper;
import com.lanriren.band.ui.activity.base.DeviceBaseActivity;
import com.lanriren.band.ui.view.TitleBar;

/**
 * The band's versions as the device page read them (DeviceCache slot 2): hardware, firmware and
 * the latest firmware the server offers for that hardware, with its description (read once shown)
 * and, when it is newer than the band's, an upgrade button. Both clear the device page's update mark.
 */
public class DeviceVersionActivity extends DeviceBaseActivity {

    private static final String EXTRA_DFU_INFO = "dfu_info";

    private DfuInfo mDfuInfo;
    private View mUpgrade;

    /**
     * @param dfuInfo the latest firmware as the server last gave it; null when it has not answered
     */
    public static void start(Context context, DfuInfo dfuInfo) {
        context.startActivity(new Intent(context, DeviceVersionActivity.class).putExtra(EXTRA_DFU_INFO, dfuInfo));
    }

    @Override
    public void initUI() {
        setContentView(R.layout.activity_device_version);
        mPageName = getClass().getSimpleName();
        mUpgrade = findViewById(R.id.version_upgrade);
    }

    @Override
    public void initData() {
        Object cached = DeviceCache.getInstanse().get(2);
        VersionEntity version = cached instanceof VersionEntity ? (VersionEntity) cached : new VersionEntity();
        String latest = AppConfig.getLastVersion(version.hwVersion);
        ((TextView) findViewById(R.id.hardware_version)).setText(version.hwVersion);
        ((TextView) findViewById(R.id.firmware_version_text)).setText(version.fwVersion);
        ((TextView) findViewById(R.id.latest_version)).setText(latest.isEmpty() ? version.latestVersion : latest);
        mDfuInfo = (DfuInfo) getIntent().getSerializableExtra(EXTRA_DFU_INFO);
        if (mDfuInfo != null) {
            ((TextView) findViewById(R.id.latest_desc)).setText(mDfuInfo.getDesc());
            AppConfig.setLatestDescClicked(true);
            mUpgrade.setVisibility(DeviceInfoHelper.isNeedUpdated() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void initListener() {
        mUpgrade.setOnClickListener(this);
        ((TitleBar) findViewById(R.id.title_bar)).setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                finish();
            }
        });
    }

    @Override
    protected void processClick(View v) {
        if (v.getId() == R.id.version_upgrade) {
            AppConfig.setUpgradeButtonClicked(true);
            FirmwareOtaUpdateActivity.startIfCharged(this, mDfuInfo);
        }
    }

    @Override
    public void onDisconnectBle() {
        finish();
    }
}
