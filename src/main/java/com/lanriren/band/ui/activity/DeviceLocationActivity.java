/*
 * Shows whether the band is connected, together with a signal figure that refreshes every second,
 * and lets the user make the band signal itself or open the intelligent anti-lost settings.
 * onResume decides between a connected look, with a radar animation and polling, and a
 * disconnected look. Polling is a self-reposting runnable on mHandler that onPause removes.
 * mHandler is created in initData, so polling depends on initData having run before onResume.
 * AppConfig.sIsAntiLost is set while the connected screen is showing and cleared in onDestroy.
 */
package com.lanriren.band.ui.activity;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanriren.band.R;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.common.UIHelper;
import com.lanriren.band.ui.activity.base.DeviceBaseActivity;
import com.lanriren.band.ui.view.TitleBar;
import com.lanriren.band.utils.CommonUtils;
import com.lanriren.bandapi.IOdmOpResponse;
import com.lanriren.bandapi.OdmHandle;
import com.lanriren.bandapi.req.FindDeviceReq;
import com.lanriren.bandapi.rsp.SimpleStatusRsp;
import com.lanriren.nble.base.BleOperateManager;
import com.lanriren.nble.base.IBleManagerSrv;
import com.lanriren.nble.base.request.ReadRssiRequest;
import com.lanriren.nble.ble_base_srv.IOpResponse;
import com.lanriren.nble.ble_base_srv.SimpleIntegerDataParser;

public class DeviceLocationActivity extends DeviceBaseActivity {

    private RelativeLayout rel_antilost_ring;
    private RelativeLayout rel_antilost_warnings;
    private TextView antilost_warnings;
    private RelativeLayout rel_leida;
    private TextView tv_connect_state;

    private ImageView lost_img;
    private RelativeLayout rel_find_ring;
    private ImageView iv_lost_img3;

    private IBleManagerSrv iBleManagerSrv;
    private OdmHandle odmHandle;

    private Context mContext;
    private Handler mHandler;
    private TextView gender_tv;

    @Override
    public void initUI() {
        setContentView(R.layout.activity_antilost);
        mPageName = getClass().getSimpleName();

        rel_antilost_ring = (RelativeLayout) findViewById(R.id.rel_antilost_ring);//寻找手环的view
        rel_antilost_warnings = (RelativeLayout) findViewById(R.id.rel_antilost_warnings);//智能防丢警告
        rel_leida = (RelativeLayout) findViewById(R.id.rel_leida);
        tv_connect_state = (TextView) findViewById(R.id.tv_connect_state);
        antilost_warnings = (TextView) findViewById(R.id.antilost_warnings);
        gender_tv = (TextView) findViewById(R.id.gender_tv);
        lost_img = (ImageView) findViewById(R.id.lost_img2);
        rel_find_ring = (RelativeLayout) findViewById(R.id.rel_find_ring);
        iv_lost_img3 = (ImageView) findViewById(R.id.iv_lost_img3);

        // The find-ring indicator stays hidden until the band confirms a find request in
        // onAntiLostSuccess.
        rel_find_ring.setVisibility(View.INVISIBLE);

        iBleManagerSrv = BleOperateManager.getInstance(this);
        odmHandle = OdmHandle.getInstance(this);
    }

    @Override
    public void initListener() {
        rel_antilost_ring.setOnClickListener(this);
        rel_antilost_warnings.setOnClickListener(this);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                finish();
            }
        });
    }

    /**
     * Loads the tip animation with a linear interpolator and plays it on the radar image.
     * clearAnim stops it when the device is disconnected or the screen is destroyed.
     */
    public void startAnim() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.tip);
        animation.setInterpolator(new LinearInterpolator());
        if (animation != null) {
            lost_img.startAnimation(animation);
        }
    }

    public void clearAnim() {
        lost_img.clearAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the true set in onResume, so the flag is false once this screen is gone.
        AppConfig.sIsAntiLost = false;
        clearAnim();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //devicename
        if (!TextUtils.isEmpty(AppConfig.getDeviceName())) {

            // Connected: shows the radar, plays the animation and starts polling. A device name
            // that is present but not connected gets the disconnected look.
            if (iBleManagerSrv.isConnected()) {
                iv_lost_img3.setVisibility(View.VISIBLE);
                rel_leida.setBackgroundResource(R.drawable.lost_img1);
                // Shows a placeholder of 0 until the first RSSI reply arrives through onBleRssi.
                tv_connect_state.setText(getString(R.string.device_connect_true) + "0");
                AppConfig.sIsAntiLost = true;
                // Calling run directly sends the first read at once. run then reposts itself, so
                // later reads follow every 1000 ms.
                readRssiRunnable.run();
                startAnim();
            } else {
                iv_lost_img3.setVisibility(View.INVISIBLE);
                rel_leida.setBackgroundResource(R.drawable.lost_img1_dis);
                tv_connect_state.setText(R.string.device_connect_false);
                clearAnim();
            }

            if (AppConfig.isIntelligent()) {
                antilost_warnings.setText(getString(R.string.find_on));
            } else {
                antilost_warnings.setText(getString(R.string.find_off));
            }

        } else {
            // No stored device name: the disconnected look, and neither polling nor the anti-lost
            // flag is touched.
            iv_lost_img3.setVisibility(View.INVISIBLE);
            rel_leida.setBackgroundResource(R.drawable.lost_img1_dis);
            tv_connect_state.setText(R.string.device_connect_false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Without this removal the runnable would keep reposting itself and reading RSSI after the
        // screen is left. onResume starts it again.
        mHandler.removeCallbacks(readRssiRunnable);
    }

    @Override
    public void initData() {
        mContext = this;
        mHandler = new Handler();

    }

    @Override
    protected void processClick(View v) {

        switch (v.getId()) {
            case R.id.rel_antilost_ring:
                // Rapid repeat taps are dropped before any request is sent.
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                if (!iBleManagerSrv.isConnected()) {
                    showToast(getString(R.string.request_connect));
                    return;
                }
                // The reply arrives through the callback, and only a status of 0 shows the
                // find-ring indicator.
                odmHandle.executeReqCmd(new FindDeviceReq(), new IOdmOpResponse<SimpleStatusRsp>() {
                    @Override
                    public void onDataResponse(SimpleStatusRsp resp) {
                        if (resp.getStatus() == 0) {
                            onAntiLostSuccess();
                        }
                    }

                    @Override
                    public void onActionResult(int actionId) {
                    }
                });
                break;
            case R.id.rel_antilost_warnings:
                if (!iBleManagerSrv.isConnected()) {
                    showToast(getString(R.string.request_connect));
                    return;
                }

                // The warnings settings also need a live connection. The on or off text on this
                // screen comes from AppConfig.isIntelligent when the screen resumes.
                UIHelper.showIntelligent(mContext);
                break;

        }
    }

    /**
     * Each run sends one ReadRssiRequest and schedules the next run 1000 ms later, whether or not
     * a reply came back. Replies are handled asynchronously in onBleRssi.
     */
    private Runnable readRssiRunnable = new Runnable() {
        @Override
        public void run() {
            iBleManagerSrv.execute(ReadRssiRequest.getInstance(), new IOpResponse<SimpleIntegerDataParser, Integer>() {
                @Override
                public void onReceivedData(Integer data) {
                    onBleRssi(data.intValue());
                }

                @Override
                public void onOpResult(int code) {

                }
            });
            mHandler.postDelayed(this, 1000);
        }
    };


    /**
     * Shows 100 plus the RSSI as the signal figure. For example, an RSSI of -60 is shown as 40 and
     * -85 as 15. If the link dropped, it shows a toast and the disconnected look instead.
     */
    public void onBleRssi(int rssi) {
        if (!iBleManagerSrv.isConnected()) {
            showToast(mContext.getString(R.string.ble_connect_timeout));
            rel_leida.setBackgroundResource(R.drawable.lost_img1_dis);
            tv_connect_state.setText(R.string.device_connect_false);
            clearAnim();
        } else {
            tv_connect_state.setText(getString(R.string.device_connect_true) + (100 + rssi));
        }

    }

    /**
     * Shows the find-ring indicator for 3000 ms. Each success schedules its own hide, so a later
     * success can be hidden early by an earlier timer.
     */
    public void onAntiLostSuccess() {
        rel_find_ring.setVisibility(View.VISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rel_find_ring.setVisibility(View.INVISIBLE);
            }
        }, 3000);

    }

    @Override
    public void onDisconnectBle() {
        finish();
    }
}
