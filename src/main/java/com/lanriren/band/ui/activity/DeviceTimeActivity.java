/*
 * Shows and changes whether the band displays 12-hour or 24-hour time. On resume it needs a BLE
 * connection, then uses the Boolean cached under DeviceCache key 5, where true means 12-hour, or
 * reads the format from the band. Tapping a row updates the icons at once and writes the new
 * format along with the app's system unit. One shared response callback handles both reads and
 * writes, tells them apart by the response action, and caches the result on success.
 */
package com.lanriren.band.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanriren.band.R;
import com.lanriren.band.cache.DeviceCache;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.ui.activity.base.DeviceBaseActivity;
import com.lanriren.band.ui.view.TitleBar;
import com.lanriren.bandapi.Constants;
import com.lanriren.bandapi.IOdmOpResponse;
import com.lanriren.bandapi.OdmHandle;
import com.lanriren.bandapi.req.TimeFormatReq;
import com.lanriren.bandapi.rsp.TimeFormatRsp;
import com.lanriren.nble.base.BleOperateManager;

public class DeviceTimeActivity extends DeviceBaseActivity {

    /**
     * True for 12-hour display. It starts true until the cache or the band says otherwise, and
     * both the icons and the write request use it.
     */
    private boolean m12Format = true;

    private OdmHandle odmHandle;

    private ImageView m12Icon;
    private ImageView m24Icon;

    private RelativeLayout mRelativeLayout12;
    private RelativeLayout mRelativeLayout24;

    /**
     * Shared by the read and the write. A successful response is routed by its action, and a
     * failure on either path only dismisses the progress dialog, leaving the cache unchanged.
     */
    private IOdmOpResponse<TimeFormatRsp> timeFormatRspIOdmOpResponse = new IOdmOpResponse<TimeFormatRsp>() {
        @Override
        public void onDataResponse(TimeFormatRsp resp) {

            if (resp.getStatus() == 0) {
                if (resp.getAction() == Constants.ACTION_READ) {
                    boolean is24 = resp.is24();
                    // The band reports is24, so the value is inverted into the 12-hour flag that
                    // this page stores.
                    onGetTimeModeSuccessful(!is24);
                } else {
                    onSetTimeModeSuccessful();
                }
            } else {
                dismissMyDialog();
            }

        }

        @Override
        public void onActionResult(int resultCode) {
            if (resultCode != 0) {
                dismissMyDialog();
            }
        }
    };

    @Override
    public void initUI() {
        mPageName = DeviceTimeActivity.class.getSimpleName();
        setContentView(R.layout.activity_timemode);
        m12Icon = (ImageView) findViewById(R.id.time12_icon);
        m24Icon = (ImageView) findViewById(R.id.time24_icon);
        mRelativeLayout12 = (RelativeLayout) findViewById(R.id.time12_layout);
        mRelativeLayout24 = (RelativeLayout) findViewById(R.id.time24_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!BleOperateManager.getInstance(this).isConnected()) {
            showToast(R.string.request_connect);
            finish();
            return;
        }

        Object o = DeviceCache.getInstanse().get(5);

        // A cached Boolean skips the read; anything else under key 5 is treated as missing.
        if (o != null && o instanceof Boolean) {
            m12Format = (boolean) o;
            updateFormatView();
        } else {
            odmHandle.executeReqCmd(TimeFormatReq.getReadInstance(), timeFormatRspIOdmOpResponse);
            showMyDialog();
        }

    }

    private void updateFormatView(){
        if (m12Format) {
            m12Icon.setVisibility(View.VISIBLE);
            m24Icon.setVisibility(View.GONE);
        } else {
            m12Icon.setVisibility(View.GONE);
            m24Icon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initListener() {

        mRelativeLayout12.setOnClickListener(this);
        mRelativeLayout24.setOnClickListener(this);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                finish();
            }
        });

    }

    @Override
    public void initData() {
        odmHandle = OdmHandle.getInstance(this);
    }

    @Override
    protected void processClick(View v) {

        int i = v.getId();
        // The icons change before the band answers. If the write fails, m12Format keeps the new
        // choice while the cache keeps the old one, so the next resume shows the cached value
        // again.
        if (i == R.id.time12_layout) {
            m12Format = true;
            updateFormatView();
            // The first argument is !m12Format, mirroring the inversion on the read path; the
            // second is the app's system unit cast to a byte.
            odmHandle.executeReqCmd(TimeFormatReq.getWriteInstance(!m12Format, (byte) AppConfig.getSystemUnit()), timeFormatRspIOdmOpResponse);
            showMyDialog();
        } else if (i == R.id.time24_layout) {
            m12Format = false;
            updateFormatView();
            odmHandle.executeReqCmd(TimeFormatReq.getWriteInstance(!m12Format, (byte) AppConfig.getSystemUnit()), timeFormatRspIOdmOpResponse);
            showMyDialog();
        }
    }

    @Override
    public void onDisconnectBle() {
        finish();
    }

    public void onGetTimeModeSuccessful(boolean is12) {
        dismissMyDialog();
        DeviceCache.getInstanse().put(5, is12);
        Object o = DeviceCache.getInstanse().get(5);
        if (o != null && o instanceof Boolean) {
            m12Format = (boolean) o;
            updateFormatView();
        }
    }

    public void onSetTimeModeSuccessful() {
        dismissMyDialog();
        // Only a confirmed write updates the cache, storing the value the icons have shown since
        // the tap.
        DeviceCache.getInstanse().put(5, m12Format);
    }

}
