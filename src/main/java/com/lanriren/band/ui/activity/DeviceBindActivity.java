/*
 * Runs the band binding screen. When no device name and address are stored and the band is not
 * connected, it scans over BLE and lists matching advertisements; tapping one connects to its
 * address and saves its name and MAC in AppConfig. The connection listener is registered in
 * onResume and removed in onPause. On success it clears three alarm names, sends a key request to
 * the band, reconciles the server's device list over HTTP, then leaves for the introduction or the
 * main screen. The reconciliation deletes every listed remote id and adds the current device only
 * after all deletions have called back, using an AtomicInteger as the count.
 */
package com.lanriren.band.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanriren.band.R;
import com.lanriren.band.cache.DeviceEntity;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.common.DeviceConfig;
import com.lanriren.band.common.UIHelper;
import com.lanriren.band.event.StopConnectEvent;
import com.lanriren.band.http.OkHttpUtils;
import com.lanriren.band.service.MyConnModel;
import com.lanriren.band.ui.activity.base.DeviceBaseActivity;
import com.lanriren.band.ui.adapter.DeviceAdapter;
import com.lanriren.band.ui.view.TitleBar;
import com.lanriren.band.utils.LogUtil;
import com.lanriren.bandapi.OdmHandle;
import com.lanriren.bandapi.req.SimpleKeyReq;
import com.lanriren.nble.base.BleOperateManager;
import com.lanriren.nble.base.BleScannerHelper;
import com.lanriren.nble.base.SimpleConnectionChangeListener;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Des:设备绑定页面
 */

public class DeviceBindActivity extends DeviceBaseActivity {

    private LinearLayout mBindDeviceLayout;
    private TextView mBindDeviceName, mUnBindDevice;
    private TitleBar mTitleBar;
    private LinearLayout mSearchDeviceLayout;
    private TextView mRetrySearch;
    private ImageView mSearchingLogo;
    private ListView mDevicesList;
    private Animation mRotateAnimation;
    private DeviceAdapter mDeviceAdapter;
    /**
     * Unique scan hits gathered across batches. Emptied by each startScan. Duplicates are skipped
     * through contains, so what counts as a duplicate depends on DeviceEntity's equality.
     */
    private ArrayList<DeviceEntity> mDevices = new ArrayList<>();
    /**
     * Either the device tapped in the list or one rebuilt in onResume from stored settings with
     * rssi 0. onConnected reads it to fill the bound-device header and to store name and address
     * again.
     */
    private DeviceEntity mCurrentDevice;
    /**
     * Intent extra key. When the extra is true, the title bar shows the skip text and hides the
     * back image, and a successful connection leads to the introduction instead of the main
     * screen.
     */
    private static final String SHOW_SKIP = "show_skip_title";
    private boolean mShowSkip = false;
    /**
     * Main-looper handler, used only for the delayed finish after a successful connection in skip
     * mode.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Launches this screen. showSkip chooses which exit path a successful connection or the title
     * bar takes.
     */
    public static void showDeviceBindActivity(Context context, boolean showSkip) {
        Intent intent = new Intent(context, DeviceBindActivity.class);
        intent.putExtra(SHOW_SKIP, showSkip);
        context.startActivity(intent);
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanFailed(int errorCode) {
            // 0 signals that the scan has finished
            if (errorCode == 0) {
                showToast(R.string.scan_device_complete);
                stopScan();
            }
            mDeviceAdapter.setData(mDevices);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                String name = result.getDevice().getName();
                String address = result.getDevice().getAddress();
                int rssi = result.getRssi();
                Log.i("Jxr35", "----> address: " + address + ", name: " + name + ", rssi: " + rssi);
                // filterResult gives -1 to reject, 2 for an "O_"/"o_" name whose two-character
                // prefix is cut, and 1 for a name kept as is. For example, "O_X1" is listed as
                // "X1".
                int filterResult = filterResult(name);
                if (filterResult > 0) {
                    if (filterResult == 2) {
                        name = name.substring(2);
                    }
                    DeviceEntity deviceEntity = new DeviceEntity(name, address, rssi);
                    if (!mDevices.contains(deviceEntity))
                        mDevices.add(deviceEntity);
                }
            }
            mDeviceAdapter.setData(mDevices);
        }
    };

    /**
     * The "O_"/"o_" test runs before the configured prefixes, so a name that matches both yields 2
     * and is shortened. A null or empty name is rejected before startsWith could be reached.
     */
    private int filterResult(String name) {
        if (TextUtils.isEmpty(name)) return -1;
        if (name.startsWith("O_") || name.startsWith("o_")) return 2;
        for (String s : DeviceConfig.sFILTER_PREFIX) {
            if (name.startsWith(s)) return 1;
        }
        return -1;
    }

    /**
     * Resets only the UI: it stops the spinner and turns the label back into a clickable retry.
     * The scanner itself is stopped elsewhere, in the item click handler and in onDestroy.
     */
    private void stopScan() {
        if (mRotateAnimation != null) {
            mRotateAnimation.cancel();
            mSearchingLogo.clearAnimation();
        }
        mRetrySearch.setText(R.string.retry_search);
        // Re-arms the click that startScan removed while scanning.
        mRetrySearch.setOnClickListener(this);
    }

    private final SimpleConnectionChangeListener mConnectCallback = new SimpleConnectionChangeListener() {
        @Override
        public void onConnecting() {

        }

        @Override
        public void onConnected() {
            // On every successful connection, clears the stored names of alarm slots 0, 1 and 2.
            showToast(R.string.connect_succeed);
            AppConfig.setAlarmName(0, "");
            AppConfig.setAlarmName(1, "");
            AppConfig.setAlarmName(2, "");

            dismissMyDialog();
            // Both calls are asynchronous requests, so navigation and finish below do not wait for
            // the server or the band to answer.
            syncRemoteDevice();
            notifyBand();

            // When a previously stored device is reconnected, mCurrentDevice comes from onResume.
            // Either way, the header switches to the bound view and the settings are written
            // again.
            if (mCurrentDevice != null) {
                mSearchDeviceLayout.setVisibility(View.GONE);
                mBindDeviceLayout.setVisibility(View.VISIBLE);
                mBindDeviceName.setVisibility(View.VISIBLE);
                mBindDeviceName.setText(mCurrentDevice.name);
                AppConfig.setDeviceName(mCurrentDevice.name);
                AppConfig.setDeviceMacAddress(mCurrentDevice.address);
            }

            // In skip mode the guide flag is set and the introduction opens, and this screen
            // finishes 1000 ms later. Otherwise the main screen opens on its device tab and this
            // one finishes at once.
            if (mShowSkip) {
                AppConfig.setInitGuideHelp(true);
                UIHelper.showIntroduction(DeviceBindActivity.this, 0);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            } else {
                MainActivity.showMainActivity(DeviceBindActivity.this, MainActivity.INDEX_DEVICE);
                finish();
            }
        }

        @Override
        public void onDisconnected() {

        }

        @Override
        public void onConnectedFailed(int code) {
            // Clears the name and address saved when the device was tapped. The next onResume then
            // sees nothing stored and may start scanning.
            AppConfig.setDeviceName("");
            AppConfig.setDeviceMacAddress("");
            dismissMyDialog();
        }
    };

    private void notifyBand() {
        // Sends a SimpleKeyReq built from byte 0x10, with no response callback.
        OdmHandle.getInstance(DeviceBindActivity.this).executeReqCmd(new SimpleKeyReq((byte) 0x10), null);
    }

    /**
     * 同步远程设备到服务器
     */
    private void syncRemoteDevice() {
        OkHttpUtils.listDevice(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LogUtil.log("获取远程设备列表失败");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final int statusCode = response.code();
                // Reading the body as a string consumes it; the other HTTP callbacks here close
                // the body instead.
                String result = response.body().string();
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    LogUtil.log("获取远程设备列表失败 code = " + statusCode);
                } else {
                    // A parse failure gives a partial or empty list, and an empty list goes
                    // straight to adding the current device.
                    List<String> deviceList = getDeviceList(result);
                    if (deviceList.size() == 0) {
                        addMyDevice();
                    } else {
                        clearDevices(deviceList);
                    }
                }
            }
        });
    }

    private void addMyDevice() {
        // Registers the device under the type string "Hey_BAND" with the name and MAC read from
        // AppConfig at call time, plus an empty fourth argument.
        OkHttpUtils.addDevice("Hey_BAND", AppConfig.getDeviceName()
                , AppConfig.getDeviceMacAddress(), "", new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        LogUtil.log("添加远程设备失败");
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        final int statusCode = response.code();
                        response.body().close();
                        if (statusCode != HttpURLConnection.HTTP_OK) {
                            LogUtil.log("添加远程设备失败 code = " + statusCode);
                        }
                    }
                });
    }

    /**
     * Number of delete requests that have not yet called back; shared by clearDevices and
     * tryAddMyDevice.
     */
    private AtomicInteger mInteger = new AtomicInteger(0);

    private void clearDevices(List<String> list) {
        // Set before any request is sent, so early callbacks cannot bring the count to zero too
        // soon. With 3 ids the count starts at 3, and only the third callback to finish reaches 0
        // and triggers the add.
        mInteger.getAndSet(list.size());
        for (String deviceId : list) {
            OkHttpUtils.deleteDevice("Hey_BAND", deviceId, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    LogUtil.log("删除远程设备失败");
                    // A failed delete still counts as done, so one failure does not stop the add.
                    tryAddMyDevice();
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    final int statusCode = response.code();
                    response.body().close();
                    if (statusCode != HttpURLConnection.HTTP_OK) {
                        LogUtil.log("删除远程设备失败 code = " + statusCode);
                    }
                    tryAddMyDevice();
                }
            });
        }
    }

    private void tryAddMyDevice() {
        // Uses <= 0 rather than == 0, so a count driven below zero by extra callbacks still adds.
        if (mInteger.decrementAndGet() <= 0) {
            addMyDevice();
        }
    }

    /**
     * Expects a JSON array of objects, each holding a "device-id" string. A JSONException stops
     * parsing and returns the ids read before it.
     */
    private List<String> getDeviceList(String result) {
        List<String> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String deviceId = object.getString("device-id");
                list.add(deviceId);
            }
        } catch (JSONException e) {
        }
        return list;
    }

    @Override
    public void initUI() {
        mPageName = getClass().getSimpleName();
        setContentView(R.layout.activity_binding_device);
        mDevicesList = (ListView) findViewById(R.id.found_devices_list);
        View header = LayoutInflater.from(this).inflate(R.layout.header_device_list, null);
        // The header is added as non-selectable, and ListView wraps the adapter, so the header
        // sits at position 0 and getItem there returns the null data given here.
        mDevicesList.addHeaderView(header, null, false);

        // Every view except the list and the title bar lives in the inflated header, so these
        // lookups go through header rather than the activity.
        mSearchingLogo = (ImageView) header.findViewById(R.id.search_device_logo);
        mBindDeviceLayout = (LinearLayout) header.findViewById(R.id.bind_device_layout);
        mBindDeviceName = (TextView) header.findViewById(R.id.device_name);
        mUnBindDevice = (TextView) header.findViewById(R.id.unbind_device);
        mSearchDeviceLayout = (LinearLayout) header.findViewById(R.id.search_device_layout);
        mRetrySearch = (TextView) header.findViewById(R.id.retry_search);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);

        if (getIntent() != null) {
            mShowSkip = getIntent().getBooleanExtra(SHOW_SKIP, false);
        }

        // Skip mode shows the right-hand skip text and hides the back image; normal mode does the
        // reverse.
        mTitleBar.setRightTextVisibility(mShowSkip ? View.VISIBLE : View.INVISIBLE);
        mTitleBar.setLeftImageVisibility(mShowSkip ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void initData() {
        // Attaches the adapter to the list created in initUI. The scan callbacks and startScan
        // push mDevices into it through setData.
        mDeviceAdapter = new DeviceAdapter(this);
        mDevicesList.setAdapter(mDeviceAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts true on resume and false on pause, paired around the time this screen is in the
        // foreground.
        EventBus.getDefault().post(new StopConnectEvent(true));
        String name = AppConfig.getDeviceName();
        String address = AppConfig.getDeviceMacAddress();
        Log.i("Jxr35", "name: " + name + ", address: " + address);
        // Stored name and address both non-empty: show the bound header and skip scanning.
        // Otherwise scan only when not connected; if connected with nothing stored, neither layout
        // is changed.
        if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(name)) {
            Log.i("Jxr35", "address not empty");
            mBindDeviceLayout.setVisibility(View.VISIBLE);
            mSearchDeviceLayout.setVisibility(View.GONE);
            mBindDeviceName.setVisibility(View.VISIBLE);
            mBindDeviceName.setText(name);
            mCurrentDevice = new DeviceEntity(name, address, 0);
        } else {
            if (!BleOperateManager.getInstance(this).isConnected()) {
                Log.i("Jxr35", "not connect");
                mBindDeviceLayout.setVisibility(View.GONE);
                mSearchDeviceLayout.setVisibility(View.VISIBLE);
                startScan();
            }
        }
        // Registered on every resume and removed in onPause, so connection events reach this
        // screen only while it is in the foreground.
        BleOperateManager.getInstance(this).addOnConnectionChangeListener(mConnectCallback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().post(new StopConnectEvent(false));
        BleOperateManager.getInstance(this).removeOnConnectionChangeListener(mConnectCallback);
    }

    @Override
    protected void onDestroy() {
        // Stops the hardware scan, which stopScan does not do.
        BleScannerHelper.getScannerInstance().stopScan();
        super.onDestroy();
    }

    private void startScan() {
        try {
            // Only prompts when GPS is off or fine location is denied; the scan below still starts
            // either way.
            if (!isGPSEnable() || !isGPSPermissionOpen()) {
                showGpsDialog();
            }
            mRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.tip_scan_bluetooth);
            mRotateAnimation.setInterpolator(new LinearInterpolator());
            mSearchingLogo.startAnimation(mRotateAnimation);
            BleScannerHelper.getScannerInstance().scanDevice(null, mScanCallback);
            // The list is emptied after scanDevice returns, which clears both earlier results and
            // any batch delivered synchronously during that call.
            mDevices.clear();
            mDeviceAdapter.setData(mDevices);
            mRetrySearch.setText(R.string.search_band);
            // Disables retry clicks during the scan; stopScan restores them.
            mRetrySearch.setOnClickListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showGpsDialog() {
        // btn_loginout opens the system location settings, and both buttons dismiss the dialog.
        final Dialog dialog = new Dialog(this, R.style.TransparenceTheme);
        dialog.setContentView(R.layout.dialog_gps);
        dialog.show();
        dialog.findViewById(R.id.btn_loginout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(locationIntent);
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

    private boolean isGPSEnable() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as GPS off.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private boolean isGPSPermissionOpen() {
        // Checks only fine location, not coarse.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void showUnbindDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_unbind_device, null);
        final Dialog unbindDialog = new Dialog(this, R.style.TransparenceTheme);
        unbindDialog.setContentView(view);
        view.findViewById(R.id.confirm_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbindDialog.dismiss();
                unbindDevice();
            }
        });
        view.findViewById(R.id.confirm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbindDialog.dismiss();
            }
        });
        // The dialog cannot be closed by an outside touch. The key listener consumes BACK by
        // returning true, so only the two buttons close it.
        unbindDialog.setCanceledOnTouchOutside(false);
        unbindDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        unbindDialog.show();
    }

    private void unbindDevice() {
        // Local only: disconnects, clears the stored identity and restarts the scan. No server
        // request is made here.
        BleOperateManager.getInstance(this).disconnect();
        AppConfig.setDeviceName("");
        AppConfig.setDeviceMacAddress("");
        mBindDeviceLayout.setVisibility(View.GONE);
        mSearchDeviceLayout.setVisibility(View.VISIBLE);
        startScan();
    }

    @Override
    protected void processClick(View v) {
        // Handles clicks routed through this activity as the listener, which initListener,
        // stopScan and startScan set.
        switch (v.getId()) {
            case R.id.unbind_device:
                showUnbindDialog();
                break;
            case R.id.retry_search:
                // Scans when Bluetooth is enabled; otherwise asks the user to turn it on.
                if (BleOperateManager.getInstance(this).isBleEnable()) {
                    startScan();
                } else {
                    UIHelper.enableByTip(this);
                }
                break;
        }
    }

    @Override
    public void initListener() {
        mUnBindDevice.setOnClickListener(this);
        mRetrySearch.setOnClickListener(this);
        mDevicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem goes through the header-wrapping adapter, so a header tap yields null
                // and is ignored by the instanceof test.
                Object object = parent.getAdapter().getItem(position);
                if (object != null && object instanceof DeviceEntity) {
                    mCurrentDevice = (DeviceEntity) object;
                    // Stops the hardware scan and sets the connection model before
                    // connectDirectly, so the connect attempt uses that model.
                    BleScannerHelper.getScannerInstance().stopScan();
                    BleOperateManager
                            .getInstance(DeviceBindActivity.this)
                            .setConnModel(new MyConnModel(null, null, false));
                    BleOperateManager
                            .getInstance(DeviceBindActivity.this)
                            .connectDirectly(mCurrentDevice.address);
                    // Saved before the result is known. onConnectedFailed clears these values and
                    // onConnected writes them again.
                    AppConfig.setDeviceName(mCurrentDevice.name);
                    AppConfig.setDeviceMacAddress(mCurrentDevice.address);
                    stopScan();
                    // The progress dialog shown here is dismissed by onConnected or
                    // onConnectedFailed.
                    showMyDialog();
                }
            }
        });
        mTitleBar.setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                finish();
            }

            @Override
            public void onRightTextClick() {
                // Skip does what a successful skip-mode connection does, but without binding: it
                // sets the guide flag, opens the introduction and finishes at once.
                AppConfig.setInitGuideHelp(true);
                UIHelper.showIntroduction(DeviceBindActivity.this, 0);
                finish();
            }
        });
    }
}
