/*
 * Drives the band's home page: it shows connection state, battery, do-not-disturb, blood-pressure
 * and heart-rate monitoring state and firmware version, and each value is drawn from DeviceCache.
 * When a value is not cached, the page sends Bluetooth read commands through OdmHandle; their
 * replies are written to the cache and the page is redrawn from it. mGetReceiverCount counts the
 * replies still awaited, so the loading dialog opened by tryLoadInfo closes when they arrive or
 * fail. Once versions are known, updateDevice fetches device features, posts them as events,
 * reports the versions to the server and asks for the latest firmware, which can open the OTA
 * screen. onPause and ShareInfoEvent control when callbacks and onResume may touch the views.
 */
package com.lanriren.band.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanriren.band.R;
import com.lanriren.band.cache.DeviceCache;
import com.lanriren.band.cache.DeviceFile;
import com.lanriren.band.cache.DisturbEntity;
import com.lanriren.band.cache.PressureEntity;
import com.lanriren.band.cache.VersionEntity;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.common.UIHelper;
import com.lanriren.band.db.bean.DfuInfo;
import com.lanriren.band.dfu.DeviceInfoHelper;
import com.lanriren.band.event.DeviceHeartRatePlusEvent;
import com.lanriren.band.event.DevicePressureLevel;
import com.lanriren.band.event.DeviceSportEvent;
import com.lanriren.band.event.ShareInfoEvent;
import com.lanriren.band.http.OkHttpUtils;
import com.lanriren.band.models.DeviceFeatures;
import com.lanriren.band.mvp.presenter.DeviceUpdateLitePresenter;
import com.lanriren.band.mvp.presenter.MainDevicePresenter;
import com.lanriren.band.mvp.presenter.WeatherForecastPresenter;
import com.lanriren.band.ui.activity.DeviceVersionActivity;
import com.lanriren.band.ui.activity.FirmwareOtaUpdateActivity;
import com.lanriren.band.ui.activity.base.HomeBaseFragment;
import com.lanriren.band.ui.activity.device.BandFileUpdateActivity;
import com.lanriren.band.ui.view.InnerDonutsView;
import com.lanriren.band.utils.NetworkUtil;
import com.lanriren.bandapi.IOdmOpResponse;
import com.lanriren.bandapi.OdmHandle;
import com.lanriren.bandapi.req.BindAncsReq;
import com.lanriren.bandapi.req.BpSettingReq;
import com.lanriren.bandapi.req.DndReq;
import com.lanriren.bandapi.req.HeartRateSettingReq;
import com.lanriren.bandapi.req.SetTimeReq;
import com.lanriren.bandapi.req.SimpleKeyReq;
import com.lanriren.bandapi.rsp.BatteryRsp;
import com.lanriren.bandapi.rsp.BpSettingRsp;
import com.lanriren.bandapi.rsp.DndRsp;
import com.lanriren.bandapi.rsp.HeartRateSettingRsp;
import com.lanriren.nble.base.BleOperateManager;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the view for three presenters: band info reads, weather sync and device-file
 * downloads. Each of them calls back into the methods below. DeviceCache keys used here hold what
 * the read callbacks put there: 0 a DisturbEntity, 1 a PressureEntity, 2 a VersionEntity, 3 the
 * battery percentage as an Integer, 22 the heart-rate switch as a Boolean. Key 31 is only read, as
 * the AGPS switch.
 */
public class MainDeviceFragment extends HomeBaseFragment implements MainDevicePresenter.MainDeviceView, WeatherForecastPresenter.WeatherForecastLite,
    DeviceUpdateLitePresenter.DeviceUpdateLite {

    /**
     * Only the starting value of mGetReceiverCount; tryLoadInfo sets the counter to 0 before any
     * load, so this value matters only until the first load.
     */
    private static final int RECEIVER_COUNT = 4;
    /**
     * Whether the scan flow may go on. processClick recomputes it on each band-manager tap, and
     * onActivityResult recomputes it after the settings screens return.
     */
    private boolean isCanScan = true;
    private MainDevicePresenter mDevicePresenter;
    private InnerDonutsView mPowerCircle;
    private TextView mPowerLevel, mDisturbState, mPressureState, mHeartRateState;
    private ImageView mStateLogo, mUpdateToast;
    private TextView mVersionInfo;
    /**
     * Replies still awaited before the loading dialog may close. Reads raise it when they start
     * and tryDismissDialog lowers it. updateDevice can raise it later from its features callback,
     * and DFU detection forces it to 0.
     */
    private int mGetReceiverCount = RECEIVER_COUNT;
    private ViewGroup mPressureGroup, mHeartRateGroup, mPersonalizationGroup;
    /**
     * True once updateDevice sees a band that supports single-page OTA and reports its software as
     * "DFU". While true, the next latest-version reply opens the OTA screen directly. It is
     * cleared on resume, when the band reports "APP", and once an OTA screen has been started.
     */
    private boolean mDfuMode = false;
    /**
     * Replaced by each readBandInfoSuccess and cleared before a fresh readBandInfo; version checks
     * elsewhere read the cached VersionEntity under key 2 instead.
     */
    private VersionEntity mVersionEntity = new VersionEntity();
    /**
     * The latest firmware the server offers, as its last answer gave it; the versions screen shows it.
     */
    private DfuInfo mDfuInfo;
    /**
     * Set from ShareInfoEvent; when false, the next onResume skips its refresh once and sets it
     * back to true.
     */
    private boolean mReloadView = true;
    /**
     * Raised in onPause and lowered in onResume, so Bluetooth connect and disconnect callbacks
     * leave the views alone while the page is not in front.
     */
    private boolean mIsPause = false;
    private WeatherForecastPresenter mWeatherPresenter;
    private TextView mStateText;
    /**
     * Captured in initData and used for navigation and the Bluetooth dialog; the other helpers
     * call getContext() each time instead.
     */
    private Context mContext;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_main_device, container, false);
        // mPageName belongs to the base fragment; it is set to the simple class name, here
        // "MainDeviceFragment".
        mPageName = getClass().getSimpleName();
        // The views must be bound before any cache-driven update runs, because those updates use
        // the fields without null checks.
        initUIView(mRootView);
        return mRootView;
    }

    /**
     * Looks up every status view and row once. It also registers this fragment as the click
     * listener on the nine setting rows, whose ids processClick branches on.
     */
    private void initUIView(View mRootView) {
        mStateLogo = (ImageView) mRootView.findViewById(R.id.state_logo);
        mStateText = (TextView) mRootView.findViewById(R.id.state_description);
        mPowerCircle = (InnerDonutsView) mRootView.findViewById(R.id.power_circle);
        mPowerLevel = (TextView) mRootView.findViewById(R.id.power_count);
        mDisturbState = (TextView) mRootView.findViewById(R.id.disturb_state);
        mPressureState = (TextView) mRootView.findViewById(R.id.pressure_state);
        mHeartRateState = (TextView) mRootView.findViewById(R.id.heart_rate_state);
        mVersionInfo = (TextView) mRootView.findViewById(R.id.version_info);
        mUpdateToast = (ImageView) mRootView.findViewById(R.id.update_toast);
        mPressureGroup = (ViewGroup) mRootView.findViewById(R.id.pressure_monitor);
        mHeartRateGroup = (ViewGroup) mRootView.findViewById(R.id.heart_rate_monitor);
        mPersonalizationGroup = (ViewGroup) mRootView.findViewById(R.id.personalization_settings);
        mRootView.findViewById(R.id.band_manager).setOnClickListener(this);
        mRootView.findViewById(R.id.reminder_settings).setOnClickListener(this);
        mRootView.findViewById(R.id.disturb_mode).setOnClickListener(this);
        mRootView.findViewById(R.id.personalization_settings).setOnClickListener(this);
        mRootView.findViewById(R.id.pressure_monitor).setOnClickListener(this);
        mRootView.findViewById(R.id.heart_rate_monitor).setOnClickListener(this);
        mRootView.findViewById(R.id.common_settings).setOnClickListener(this);
        mRootView.findViewById(R.id.firmware_version).setOnClickListener(this);
        mRootView.findViewById(R.id.display_settings).setOnClickListener(this);
    }

    /**
     * Both presenters take this fragment as their view, so their results come back through
     * readBandInfoSuccess and the syncWeatherForecast callbacks.
     */
    @Override
    public void initData() {
        mContext = getContext();
        mDevicePresenter = new MainDevicePresenter(this);
        mWeatherPresenter = new WeatherForecastPresenter(this);
    }

    @Override
    public void initListener() {

    }

    /**
     * On a new connection, reads whatever the cache lacks and redraws all five status items from
     * the cache. It does nothing while paused, and onResume then does the same work when the page
     * returns.
     */
    @Override
    public void onConnectBle() {
        super.onConnectBle();
        Log.i("Jxr35", "MainDeviceFragment.. onConnectBle.. mIsPause: " + mIsPause);
        if (mIsPause) {
            return;
        }
        tryLoadInfo();
        updatePowerByCache();
        updateVersionByCache();
        updateDisturbByCache();
        updatePressureByCache();
        updateHeartRateByCache();
    }

    /**
     * Puts the page in its disconnected look: grey logo, empty power ring and hidden status
     * labels. The heart-rate and personalization rows are hidden too, but the pressure row keeps
     * its current visibility. Skipped while paused.
     */
    @Override
    public void onDisconnectBle() {
        super.onDisconnectBle();
        if (mIsPause) {
            return;
        }
        mStateLogo.setImageResource(R.drawable.device_img1_dis);
        mStateText.setText(R.string.device_connect_false);
        mPowerCircle.setProgress(0);
        mPowerLevel.setVisibility(View.GONE);
        mDisturbState.setVisibility(View.GONE);
        mVersionInfo.setVisibility(View.GONE);
        mPressureState.setVisibility(View.GONE);
        mHeartRateState.setVisibility(View.GONE);
        mHeartRateGroup.setVisibility(View.GONE);
        mPersonalizationGroup.setVisibility(View.GONE);
    }

    /**
     * Before asking for the battery, sends the phone's time with a language flag and an ANCS bind,
     * both without reply handling. Only the battery reply is handled: status 0 caches the
     * percentage under key 3 and redraws it. Any data reply, and any non-zero action result,
     * lowers the dialog counter.
     */
    private void obtainPower() {
        Log.i("Jxr35", "==========================[读取设备电量]");
        SetTimeReq setTimeReq = new SetTimeReq();
        // The flag is 0 for a Chinese locale and 1 for any other. For example, "zh" gives 0 and
        // "en" gives 1.
        setTimeReq.setLanguage((byte) (isChineseLanguage(getContext()) ? 0 : 1));
        OdmHandle.getInstance(getContext()).executeReqCmd(setTimeReq, null);
        OdmHandle.getInstance(getContext()).executeReqCmd(new BindAncsReq(), null);
        // SimpleKeyReq with key 3 is answered with a BatteryRsp, which is why the response type is
        // BatteryRsp.
        OdmHandle.getInstance(getContext()).executeReqCmd(new SimpleKeyReq((byte) 3), new IOdmOpResponse<BatteryRsp>() {

            @Override
            public void onDataResponse(BatteryRsp batteryRsp) {
                if (batteryRsp.getStatus() == 0) {
                    Log.i("Jxr35", "==========================[设备电量] " + batteryRsp.getBatteryValue());
                    DeviceCache.getInstanse().put(3, batteryRsp.getBatteryValue());
                    updatePowerByCache();
                }
                // This runs even for a non-zero status, so a failed battery read still counts
                // toward closing the dialog.
                tryDismissDialog();
            }

            @Override
            public void onActionResult(int resultCode) {
                Log.i("Jxr35", "==========================[设备电量] actionCode: " + resultCode);
                if (resultCode != 0) {
                    tryDismissDialog();
                }
            }
        });
    }

    /**
     * Tests the configured locale's language code. Codes such as "zh" match, while "en" or "ja" do
     * not.
     */
    private boolean isChineseLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage().endsWith("zh");
    }

    /**
     * Reads the band's do-not-disturb settings. A status-0 reply is wrapped in a DisturbEntity,
     * cached under key 0 and drawn; any other reply or failed action only lowers the dialog
     * counter.
     */
    private void obtainDisturb() {
        Log.i("Jxr35", "==========================[读取勿扰设置]");
        OdmHandle.getInstance(getContext()).executeReqCmd(DndReq.getReadInstance(), new IOdmOpResponse<DndRsp>() {

            @Override
            public void onDataResponse(DndRsp dndRsp) {
                Log.i("Jxr35", "==========================[勿扰设置] getStatus: " + dndRsp.getStatus());
                if (dndRsp.getStatus() == 0) {
                    DisturbEntity disturbEntity = new DisturbEntity(dndRsp);
                    // The counter is lowered before the cache write, so the dialog may close just
                    // before the new state is drawn.
                    tryDismissDialog();
                    DeviceCache.getInstanse().put(0, disturbEntity);
                    updateDisturbByCache();
                } else {
                    tryDismissDialog();
                }
            }

            @Override
            public void onActionResult(int resultCode) {
                Log.i("Jxr35", "==========================[勿扰设置] actionCode: " + resultCode);
                if (resultCode != 0) {
                    tryDismissDialog();
                }
            }
        });

    }

    /**
     * Reads the band's timed blood-pressure setting and caches it under key 1. The context check
     * is needed because this is called from a features callback that may arrive after the fragment
     * has detached. A data reply with a non-zero status changes neither the cache nor the counter.
     */
    private void obtainPressure() {
        if (getContext() == null) {
            return;
        }
        OdmHandle.getInstance(getContext()).executeReqCmd(BpSettingReq.getReadInstance(), new IOdmOpResponse<BpSettingRsp>() {
            @Override
            public void onDataResponse(BpSettingRsp bpSettingRsp) {
                if (bpSettingRsp.getStatus() == 0) {
                    PressureEntity pressureEntity = new PressureEntity(bpSettingRsp);
                    tryDismissDialog();
                    DeviceCache.getInstanse().put(1, pressureEntity);
                    updatePressureByCache();
                }
            }

            @Override
            public void onActionResult(int resultCode) {
                if (resultCode != 0) {
                    tryDismissDialog();
                }
            }
        });

    }

    /**
     * Reads whether timed heart-rate monitoring is on and caches the answer under key 22 as a
     * Boolean, which updateHeartRateByCache later casts. As with pressure, only a status-0 reply
     * or a failed action lowers the dialog counter.
     */
    private void obtainHeartRate() {
        if (getContext() == null) {
            return;
        }
        OdmHandle.getInstance(getContext()).executeReqCmd(HeartRateSettingReq.getReadInstance(), new IOdmOpResponse<HeartRateSettingRsp>() {
            @Override
            public void onDataResponse(HeartRateSettingRsp heartRateSettingRsp) {
                if (heartRateSettingRsp.getStatus() == 0) {
                    tryDismissDialog();
                    DeviceCache.getInstanse().put(22, heartRateSettingRsp.isEnable());
                    updateHeartRateByCache();
                }
            }

            @Override
            public void onActionResult(int resultCode) {
                if (resultCode != 0) {
                    tryDismissDialog();
                }
            }
        });

    }

    /**
     * Query latest version.
     */
    private void queryLatestVersion() {
        // Needs a cached VersionEntity with both hardware and firmware versions set; otherwise no
        // request is sent. When AppConfig already holds a latest version for this hardware, it is
        // copied into the entity first, so the page has a value before the server answers. Both
        // branches then ask the server.
        Object hObject = DeviceCache.getInstanse().get(2);
        if (hObject != null && (hObject instanceof VersionEntity)) {
            VersionEntity versionEntity = (VersionEntity) hObject;
            String hVersion = versionEntity.hwVersion;
            String rVersion = versionEntity.fwVersion;
            Log.i("Jxr35", "==========================【固件版本】: " + rVersion + ", 【硬件版本】, " + hVersion + ", 【最新版本】, " + AppConfig.getLastVersion(hVersion));
            if (TextUtils.isEmpty(hVersion) || TextUtils.isEmpty(rVersion)) {
                return;
            }
            if (TextUtils.isEmpty(AppConfig.getLastVersion(hVersion))) {
                OkHttpUtils.getRecentVersion(mGetLatestVersion, hVersion, rVersion);
            } else {
                versionEntity.latestVersion = AppConfig.getLastVersion(hVersion);
                OkHttpUtils.getRecentVersion(mGetLatestVersion, hVersion, rVersion);
            }
        }
    }

    /**
     * OkHttp calls this on a background thread, so view work is posted to the UI thread. The reply
     * body is read once, before the status check, because both the success and the error branch
     * need its text.
     */
    private final Callback mGetLatestVersion = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            Log.i("Jxr35", "获取最新版本失敗");
        }

        @Override
        public void onResponse(Response response) throws IOException {
            int status = response.code();
            final String result = response.body().string();
            if (status == HttpURLConnection.HTTP_OK) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The DfuInfo parsed here feeds both the OTA launch and the versions screen,
                    // through mDfuInfo.
                    final DfuInfo dfuInfo = populateDfuInfo(jsonObject);
                    mDfuInfo = dfuInfo;
                    final String latestVersion = jsonObject.optString("version");
                    final String limit = jsonObject.optString("limit");
                    Object hObject = DeviceCache.getInstanse().get(2);
                    if (hObject != null && (hObject instanceof VersionEntity)) {
                        VersionEntity versionEntity = (VersionEntity) hObject;
                        versionEntity.latestVersion = latestVersion;
                    }
                    // The latest version is stored under the hardware version AppConfig reports as
                    // current, not under the cached entity's hwVersion; queryLatestVersion later
                    // reads it back by hwVersion.
                    AppConfig.setLastVersion(AppConfig.getCurrentHVersion(), latestVersion);
                    Log.i("Jxr35", "获取最新版本成功.. latestVersion: " + latestVersion + ", mDfuMode: " + mDfuMode);
                    // In DFU mode the band has no app to run, so the new firmware is offered at
                    // once; the flag is cleared first so a later reply does not open the screen
                    // again.
                    if (mDfuMode) {
                        mDfuMode = false;
                        FirmwareOtaUpdateActivity.start(getContext(), dfuInfo, true);
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateVersionByCache();
                                // Only a non-empty "limit" field from the server can start the
                                // forced-update check; the plain version badge is refreshed either
                                // way.
                                if (!TextUtils.isEmpty(limit)) {
                                    Log.i("Jxr35", "limit = " + limit);
                                    Log.i("Jxr35", "current = " + AppConfig.getCurrentRomVersion());
                                    Log.i("Jxr35", "latestVersion = " + latestVersion);
                                    showForceUpdate(limit, dfuInfo);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any parse or handling error is printed and the reply is dropped; mDfuInfo
                    // may already hold the new value by then.
                    e.printStackTrace();
                }
            } else {
                Log.i("Jxr35", "获取最新版本失敗 code = " + status);
                // An error reply may carry a JSON body whose "message" is shown to the user, unless
                // the page has left its activity by then. A body that is not JSON is only logged.
                try {
                    final JSONObject json = new JSONObject(result);
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(json.optString("message"));
                            }

                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Receives ShareInfoEvent on the main thread; event.reload false makes the next onResume skip
     * one refresh.
     */
    public void onEventMainThread(ShareInfoEvent event) {
        mReloadView = event.reload;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i("Jxr35", "MainDeviceFragment.. onResume.. mReloadView: " + mReloadView);

        // DFU mode is forgotten on every resume, so only a band-info read made after resuming can
        // turn it on again.
        mDfuMode = false;
        mIsPause = false;
        if (!mReloadView) {
            mReloadView = true;
            return;
        }

        // When connected, starts loading and shows the loading text with an empty ring. The
        // cached-power redraw right after this replaces that text at once if a battery value is
        // already cached.
        if (BleOperateManager.getInstance(getActivity()).isConnected()) {
            tryLoadInfo();
            mStateText.setText(R.string.loading);
            mPowerLevel.setVisibility(View.GONE);
            mPowerCircle.setProgress(0);
        } else {
            mStateLogo.setImageResource(R.drawable.device_img1_dis);
            mStateText.setText(R.string.device_connect_false);
            mPowerCircle.setProgress(0);
            mPowerLevel.setVisibility(View.GONE);
            mDisturbState.setVisibility(View.GONE);
            mVersionInfo.setVisibility(View.GONE);
            mPressureState.setVisibility(View.GONE);
            mHeartRateState.setVisibility(View.GONE);
        }
        // These cache redraws run whether or not the band is connected, so values cached earlier
        // stay visible after a reconnect-free resume.
        updatePowerByCache();
        updateVersionByCache();
        updateDisturbByCache();
        updatePressureByCache();
        updateHeartRateByCache();
        updatePersonalizationSetting();

        // Also checks for downloadable device files on each full resume; results arrive in
        // onLoadDeviceFileComplete or onLoadAGPSFileComplete.
        deviceFileUpdate();
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsPause = true;
    }

    /**
     * Maps the cached percentage to the ring's degrees: 50 gives 180, and 33 gives 118.8, cut to
     * 118. A cached value also switches the logo to the connected image. With no cached Integer
     * the ring empties and the label hides, while the logo and state text keep their current
     * value.
     */
    private void updatePowerByCache() {
        Object powerObject = DeviceCache.getInstanse().get(3);
        if (powerObject != null && (powerObject instanceof Integer)) {
            Integer power = (Integer) powerObject;
            String showInfo = power + "%";
            mStateLogo.setImageResource(R.drawable.device_img1);
            mPowerCircle.setProgress((int) (power * 3.6f));
            mPowerLevel.setVisibility(View.VISIBLE);
            mPowerLevel.setText(showInfo);
            mStateText.setText(R.string.device_connect_count);
        } else {
            mPowerCircle.setProgress(0);
            mPowerLevel.setVisibility(View.GONE);
        }
    }

    private void tryLoadInfo() {
        // Reset here, then raised once for each read whose reply is awaited. Power is always
        // requested, and counted only after the dialog decision, so it never opens the dialog. The
        // dialog shows only if at least one other counted read started; for example, missing
        // disturb and version data gives a count of 2.
        mGetReceiverCount = 0;
        // 电量
        obtainPower();
        // 勿扰模式
        Object disturbObject = DeviceCache.getInstanse().get(0);
        if (disturbObject == null) {
            obtainDisturb();
            mGetReceiverCount++;
        }
        // 固件版本
        Object versionObject = DeviceCache.getInstanse().get(2);
        if (versionObject == null) {
            mVersionEntity.clear();
            mDevicePresenter.readBandInfo();
            mGetReceiverCount++;
        } else {
            updateDevice();
        }
        if (mGetReceiverCount > 0) {
            showMyDialog();
        }
        mGetReceiverCount++;
    }

    /**
     * Works from the cached VersionEntity only. Device features are fetched for the hardware and
     * firmware versions, and the listener then runs on the UI thread. There it posts feature
     * events, refreshes personalization and weather, starts the pressure and heart-rate reads the
     * band supports, and detects DFU mode. Last, it reports the versions to the server, and both
     * the server's answer and a failure lead on to queryLatestVersion.
     */
    private void updateDevice() {
        if (getContext() == null) {
            return;
        }
        Object hObject = DeviceCache.getInstanse().get(2);
        if (hObject == null || !(hObject instanceof VersionEntity)) {
            return;
        }
        final VersionEntity versionEntity = (VersionEntity) hObject;
        final String hVersion = versionEntity.hwVersion;
        final String rVersion = versionEntity.fwVersion;
        final String softInfo = versionEntity.softInfo;

        Log.i("Jxr35", "updateDevice.. hVersion: " + hVersion + ", rVersion: " + rVersion + ", softInfo: " + softInfo);

        DeviceFeatures.DeviceFeaturesFechedListener deviceChanged = new DeviceFeatures.DeviceFeaturesFechedListener() {
            @Override
            public void onDeviceFeaturesFeched() {
                // The features fetch may finish after the fragment has left its activity; in that
                // case the whole reaction is skipped.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(hVersion) && !TextUtils.isEmpty(rVersion)) {
                                // 运动功能
                                EventBus.getDefault().post(new DeviceSportEvent(DeviceFeatures.isSupportSport()));
                                EventBus.getDefault().post(new DeviceHeartRatePlusEvent(DeviceFeatures.isSupportHeartRatePlus()));
                                EventBus.getDefault().post(new DevicePressureLevel(DeviceFeatures.getBloodLevel()));
                                updatePersonalizationSetting();
                                loadWeatherForecast();
                                // 血压监测
                                if (DeviceFeatures.isSupportRegularlyBloodPressure()) {
                                    mPressureGroup.setVisibility(View.VISIBLE);
                                    Object pressureObject = DeviceCache.getInstanse().get(1);
                                    // Pressure is read only when not already cached, and only then
                                    // is the dialog counter raised for it.
                                    if (pressureObject == null) {
                                        obtainPressure();
                                        mGetReceiverCount++;
                                    }
                                } else {
                                    mPressureGroup.setVisibility(View.GONE);
                                }
                            }
                            // Unlike pressure, heart-rate state is read on every features
                            // callback, cached or not.
                            if (DeviceFeatures.isSupportHeartRatePlus()) {
                                obtainHeartRate();
                                mGetReceiverCount++;
                            }
                            // 升级功能
                            if (DeviceFeatures.isSupportSinglePageOta() && ("DFU".equalsIgnoreCase(softInfo))) {
                                Log.i("Jxr35", "updateDevice.. mDfuMode = true");
                                mDfuMode = true;
                                // Zeroing the counter means the next reply, or the next failed
                                // action, closes the loading dialog.
                                mGetReceiverCount = 0;
                            }
                            if (getContext() == null) {
                                return;
                            }
                            // Being offline blocks the server report only in DFU mode, where an
                            // error dialog explains it. In any other mode the request is tried
                            // anyway, and its failure still leads to queryLatestVersion.
                            if (!NetworkUtil.isNetworkConnected(getContext()) && mDfuMode) {
                                showErrorNetDialog();
                            } else {
                                OkHttpUtils.updateDevice(hVersion, rVersion, new Callback() {

                                    @Override
                                    public void onFailure(Request request, IOException e) {
                                        Log.i("Jxr35", "==========================[上传设备信息失败]");
                                        queryLatestVersion();
                                    }

                                    @Override
                                    public void onResponse(Response response) throws IOException {
                                        Log.i("Jxr35", "==========================[上传设备信息成功]");
                                        // Only the success matters here, so the body is closed
                                        // unread to release the connection.
                                        response.body().close();
                                        queryLatestVersion();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        };
        // With either version string empty, features are not fetched and the listener never fires,
        // so none of the reads or server calls above happen.
        if (!TextUtils.isEmpty(hVersion) && !TextUtils.isEmpty(rVersion)) {
            DeviceFeatures.updateDeviceFeatures(hVersion, rVersion, deviceChanged);
        }
    }

    /**
     * Shown when DFU mode needs the server but the phone has no network; the only button closes
     * it.
     */
    private void showErrorNetDialog() {
        new AlertDialog.Builder(getContext())
            .setMessage(R.string.dfu_net_error).setPositiveButton(R.string.setting_confirm,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }).create().show();
    }

    /**
     * getString needs an attached fragment, hence the context check. A cached DisturbEntity shows
     * on or off from its enable flag; no entry hides the label.
     */
    private void updateDisturbByCache() {
        if (getContext() == null) {
            return;
        }
        Object disturbObject = DeviceCache.getInstanse().get(0);
        if (disturbObject != null && (disturbObject instanceof DisturbEntity)) {
            mDisturbState.setVisibility(View.VISIBLE);
            DisturbEntity disturbEntity = (DisturbEntity) disturbObject;
            if (disturbEntity.enable) {
                mDisturbState.setText(getString(R.string.find_on));
            } else {
                mDisturbState.setText(getString(R.string.find_off));
            }
        } else {
            mDisturbState.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the cached firmware version. The update badge follows
     * DeviceInfoHelper.isNoticeNeedShow and is hidden with INVISIBLE rather than GONE, so the row
     * keeps its layout.
     */
    private void updateVersionByCache() {
        Object verObject = DeviceCache.getInstanse().get(2);
        if (verObject != null && (verObject instanceof VersionEntity)) {
            mVersionInfo.setVisibility(View.VISIBLE);
            mVersionInfo.setText(((VersionEntity) verObject).fwVersion);
            if (DeviceInfoHelper.isNoticeNeedShow()) {
                mUpdateToast.setVisibility(View.VISIBLE);
            } else {
                mUpdateToast.setVisibility(View.INVISIBLE);
            }
        } else {
            mUpdateToast.setVisibility(View.INVISIBLE);
            mVersionInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as do-not-disturb for the PressureEntity under key 1, guarded by isAdded
     * because getString needs an attached fragment.
     */
    private void updatePressureByCache() {
        if (!isAdded()) {
            return;
        }
        Object pressureObject = DeviceCache.getInstanse().get(1);
        if (pressureObject != null && (pressureObject instanceof PressureEntity)) {
            mPressureState.setVisibility(View.VISIBLE);
            PressureEntity pressureEntity = (PressureEntity) pressureObject;
            if (pressureEntity.enable) {
                mPressureState.setText(getString(R.string.find_on));
            } else {
                mPressureState.setText(getString(R.string.find_off));
            }
        } else {
            mPressureState.setVisibility(View.GONE);
        }
    }

    /**
     * The heart-rate row appears only while connected and on bands that support it. Within the
     * row, the on/off label shows only once key 22 holds a value, which is cast to Boolean as
     * obtainHeartRate stored it.
     */
    private void updateHeartRateByCache() {
        if (getContext() == null) {
            return;
        }
        boolean connected = BleOperateManager.getInstance(getActivity()).isConnected();
        Log.i("Jxr35", "updateHeartRateByCache.. version: " + AppConfig.getCurrentHVersion());
        if (connected && DeviceFeatures.isSupportHeartRatePlus()) {
            mHeartRateGroup.setVisibility(View.VISIBLE);
            Object heartRateObject = DeviceCache.getInstanse().get(22);
            if (heartRateObject != null) {
                mHeartRateState.setVisibility(View.VISIBLE);
                if ((Boolean) heartRateObject) {
                    mHeartRateState.setText(getString(R.string.find_on));
                } else {
                    mHeartRateState.setText(getString(R.string.find_off));
                }
            } else {
                mHeartRateState.setVisibility(View.GONE);
            }
        } else {
            mHeartRateGroup.setVisibility(View.GONE);
        }
    }

    /**
     * The personalization row shows only when connected and the band supports a custom page; this
     * runs on resume and after each features callback.
     */
    private void updatePersonalizationSetting() {
        boolean connected = BleOperateManager.getInstance(getActivity()).isConnected();
        boolean isSupportCustom = DeviceFeatures.isSupportDiyPersonalizedPage();
        Log.i("Jxr35", "updatePersonalizationSetting.. isConnected: " + connected + ", isSupportCustom: " + isSupportCustom + ", device: " + AppConfig.getDeviceName() + ", version: " + AppConfig.getCurrentHVersion());
        if (connected && isSupportCustom) {
            mPersonalizationGroup.setVisibility(View.VISIBLE);
        } else {
            mPersonalizationGroup.setVisibility(View.GONE);
        }
    }

    /**
     * 加载天气预报
     */
    private void loadWeatherForecast() {
        boolean connected = BleOperateManager.getInstance(getActivity()).isConnected();
        boolean supportWeatherForecast = DeviceFeatures.isSupportWeatherForecast();
        Log.i("Jxr35", "==========拉取服务器天气数据.. isConnected: " + connected + ", isSupportWeatherForecast: " + supportWeatherForecast);
        if (connected && supportWeatherForecast) {
            mWeatherPresenter.loadWeatherForecastLite();
        }
    }

    @Override
    public void syncWeatherForecastSuccessful() {
        // A failed sync still sends a forecast, just as a successful one does; sendWeatherForecast
        // rechecks connection and support first.
        sendWeatherForecast();
    }

    @Override
    public void syncWeatherForecastFailure() {
        sendWeatherForecast();
    }

    /**
     * The connection and support checks are repeated here because the sync finishes later, and the
     * band may have disconnected meanwhile.
     */
    private void sendWeatherForecast() {
        boolean connected = BleOperateManager.getInstance(getActivity()).isConnected();
        boolean supportWeatherForecast = DeviceFeatures.isSupportWeatherForecast();
        Log.i("Jxr35", "sendWeatherForecast.. isConnected: " + connected + ", isSupportWeatherForecast: " + supportWeatherForecast);
        if (connected && supportWeatherForecast) {
            mWeatherPresenter.sendWeatherForecast();
        }
    }

    /**
     * A new presenter is made for each check. Its download results return to this fragment, which
     * decides whether to open the update screen.
     */
    private void deviceFileUpdate() {
        boolean connected = BleOperateManager.getInstance(getActivity()).isConnected();
        boolean supportDeviceUpdate = DeviceFeatures.isSupportDeviceUpdate();
        Log.i("Jxr35", "==========文件更新数据查询.. deviceFileUpdate.. isConnected: " + connected + ", isSupportDeviceUpdate: " + supportDeviceUpdate);
        if (connected && supportDeviceUpdate) {
            DeviceUpdateLitePresenter deviceUpdateLite = new DeviceUpdateLitePresenter(MainDeviceFragment.this);
            deviceUpdateLite.start();
        }
    }

    /**
     * A missing location service counts as GPS off.
     */
    private boolean isGPSEnable() {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Only the fine-location grant decides the result; the coarse-location grant is just logged.
     */
    private boolean isPermissionOpen() {
        Log.i("Jxr35", "isPermissionOpen.. ACCESS_FINE_LOCATION: " + ContextCompat.checkSelfPermission(getContext(),
            Manifest.permission.ACCESS_FINE_LOCATION) + ", ACCESS_COARSE_LOCATION: " + ContextCompat.checkSelfPermission
            (getContext(), Manifest.permission.ACCESS_COARSE_LOCATION));

        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * goToGps true opens the system location settings, false the app's details page. Both use
     * request code 99, so onActivityResult checks both conditions again on return.
     */
    public void showGpsDialog(final boolean goToGps) {
        final Dialog dialog = new Dialog(getContext(), R.style.TransparenceTheme);
        dialog.setContentView(R.layout.dialog_gps);
        dialog.show();
        dialog.findViewById(R.id.btn_loginout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goToGps) {
                    goToLocationService();
                } else {
                    goToApplicationSetting();
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void goToLocationService() {
        startActivityForResult(
            new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 99);
    }

    private void goToApplicationSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 99);
    }

    /**
     * Band manager needs GPS on, the fine-location grant and Bluetooth on before opening the
     * device list. When GPS and the grant are both missing, the two dialogs open together.
     * Firmware, do-not-disturb and personalization need a connected band and show a toast
     * otherwise. The other rows open their pages right away.
     */
    @Override
    protected void processClick(View v) {
        int id = v.getId();
        if (id == R.id.band_manager) {

            Log.i("Jxr35", "isGPSEnable: " + isGPSEnable() + ", isPermissionOpen: " + isPermissionOpen());

            isCanScan = true;

            if (!isGPSEnable()) {
                showGpsDialog(true);
                isCanScan = false;
            }

            if (!isPermissionOpen()) {
                showGpsDialog(false);
                isCanScan = false;
            }

            if (isCanScan) {
                boolean isEnable = BleOperateManager.getInstance(getActivity()).isBleEnable();
                if (isEnable) {
                    UIHelper.showDeviceList(mContext, 0);
                } else {
                    showBleDialog();
                }
            }
        } else if (id == R.id.reminder_settings) {
            UIHelper.showAlarmClock(mContext);
        } else if (id == R.id.personalization_settings) {
            if (!BleOperateManager.getInstance(getActivity()).isConnected()) {
                showToast(R.string.request_connect);
            } else {
                UIHelper.showPersonalizationPage(mContext);
            }
        } else if (id == R.id.disturb_mode) {
            if (!BleOperateManager.getInstance(getActivity()).isConnected()) {
                showToast(R.string.request_connect);
            } else {
                UIHelper.showMute(mContext);
            }
        } else if (id == R.id.firmware_version) {
            if (!BleOperateManager.getInstance(getActivity()).isConnected()) {
                showToast(R.string.request_connect);
            } else {
                // mDfuInfo may still be null if the server has not answered since this fragment
                // was created.
                DeviceVersionActivity.start(mContext, mDfuInfo);
            }
        } else if (id == R.id.pressure_monitor) {
            UIHelper.showBpTimingMonitor(mContext);
        } else if (id == R.id.heart_rate_monitor) {
            UIHelper.showHrTimingMonitor(mContext);
        } else if (id == R.id.common_settings) {
            UIHelper.showCommonSettings(mContext);
        } else if (id == R.id.display_settings) {
            UIHelper.showOrientation(mContext);
        }
    }

    /**
     * 弹出操作去打开蓝牙
     */
    public void showBleDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.TransparenceTheme);
        dialog.setContentView(R.layout.dialog_ble);
        dialog.show();
        dialog.findViewById(R.id.btn_loginout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Code 1 is the Bluetooth request: RESULT_OK opens the device list with a toast, and
     * RESULT_CANCELED only shows a toast. Code 99 comes from the location or app settings screens:
     * when both GPS and the grant are now present, the scan flow goes on as in processClick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                UIHelper.showDeviceList(mContext, 0);
                showToast(getString(R.string.ble_show_on));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                showToast(getString(R.string.ble_show_off));
            }
        } else if (requestCode == 99) {
            if (isGPSEnable() && isPermissionOpen()) {
                isCanScan = true;
                boolean isEnable = BleOperateManager.getInstance(getActivity()).isBleEnable();
                if (isEnable) {
                    UIHelper.showDeviceList(mContext, 0);
                } else {
                    showBleDialog();
                }
            } else {
                isCanScan = false;
            }
        }
    }

    /**
     * Copies the server's firmware fields into a DfuInfo. org.json's optString gives an empty
     * string for any missing key, so no field is ever null.
     */
    private DfuInfo populateDfuInfo(JSONObject jsonObject) {
        DfuInfo dfuInfo = new DfuInfo();
        String downloadUrl = jsonObject.optString("download-url");
        String date = jsonObject.optString("date");
        String desc = jsonObject.optString("desc");
        String version = jsonObject.optString("version");
        dfuInfo.setDownloadUrl(downloadUrl);
        dfuInfo.setDate(date);
        dfuInfo.setDesc(desc);
        dfuInfo.setVersion(version);
        return dfuInfo;
    }

    /**
     * Offers a forced update when DeviceInfoHelper.compareVersion is true for the current version
     * against the server limit, or always in DFU mode. FirmwareOtaUpdateActivity.startIfCharged
     * decides from the battery; only when it starts does DFU mode clear, so an uncharged band
     * stays in DFU mode.
     */
    public void showForceUpdate(String limitString, DfuInfo dfuInfo) {
        if (DeviceInfoHelper.compareVersion(DeviceInfoHelper.getCurrentVersion(),
            limitString) || mDfuMode) {
            // check battery level.
            if (FirmwareOtaUpdateActivity.startIfCharged(getContext(), dfuInfo)) {
                mDfuMode = false;
            }
        }
    }

    /**
     * For example, with two reads pending, the first reply leaves 1 and keeps the dialog, and the
     * second leaves 0 and closes it. Extra replies push the count below zero, and each of them
     * calls dismissMyDialog again.
     */
    private void tryDismissDialog() {
        mGetReceiverCount--;
        if (mGetReceiverCount <= 0) {
            dismissMyDialog();
        }
    }

    /**
     * Called when the band-info read completes. An "APP" software type clears DFU mode, and the
     * reply counts toward closing the dialog. updateDevice then runs, and it reads the version
     * from the cache under key 2, not from this entity.
     */
    @Override
    public void readBandInfoSuccess(VersionEntity entity) {
        Log.i("Jxr35", "==========================[读取版本数据成功] entity: " + entity);
        if ("APP".equalsIgnoreCase(entity.softInfo)) {
            mDfuMode = false;
        }
        mVersionEntity = entity;
        tryDismissDialog();
        updateDevice();
    }

    @Override
    public void onDeviceNeedFile(boolean isNeed) {

    }

    /**
     * The download finishes later, so connection and support are checked again before the
     * file-update screen opens.
     */
    @Override
    public void onLoadDeviceFileComplete(ArrayList<DeviceFile> deviceFiles) {
        Log.i("Jxr35", "==========下载文件完成.. deviceFiles: " + deviceFiles);
        boolean connected = BleOperateManager.getInstance(getActivity()).isConnected();
        boolean supportDeviceUpdate = DeviceFeatures.isSupportDeviceUpdate();
        Log.i("Jxr35", "==========准备文件更新.. isConnected: " + connected + ", isSupportDeviceUpdate: " + supportDeviceUpdate);
        if (connected && supportDeviceUpdate) {
            BandFileUpdateActivity.start(getContext(), deviceFiles);
        }
    }

    @Override
    public void onLoadDeviceFileFailure() {

    }

    /**
     * AGPS files are pushed only when connected, supported and the user's AGPS switch under key 31
     * is a true Boolean. A missing or non-Boolean entry counts as off.
     */
    @Override
    public void onLoadAGPSFileComplete(ArrayList<DeviceFile> deviceFiles) {
        Log.i("Jxr35", "==========下载文件完成（AGPS）.. deviceFiles: " + deviceFiles);
        boolean connected = BleOperateManager.getInstance(getActivity()).isConnected();
        boolean supportAGPS = DeviceFeatures.isSupportAGPS();
        Object agpsObject = DeviceCache.getInstanse().get(31);
        boolean isOpenAGPS = false;
        if (agpsObject != null && (agpsObject instanceof Boolean)) {
            isOpenAGPS = (Boolean) agpsObject;
        }
        Log.i("Jxr35", "==========准备文件更新.. isConnected: " + connected + ", isSupportAGPS: " + supportAGPS + ", isOpenAGPS: " + isOpenAGPS);
        if (connected && supportAGPS && isOpenAGPS) {
            BandFileUpdateActivity.start(getContext(), deviceFiles, true);
        }
    }
}
