/*
 * A single shared instance wraps the Nordic compat scanner so that callers only choose an optional
 * address and a callback. scanDevice calls stopScan before starting, then stores the callback in
 * mCallback and posts mScanEndRunnable on the main-thread handler. stopScan cancels that runnable,
 * stops the scanner for mCallback and clears it. The public methods are synchronized on the
 * instance, and the runnable goes through the same stopScan.
 */
package com.lanriren.nble.base;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * BLE 扫描（Nordic scanner compat）。同一时间只有一个扫描：开始新的扫描会停止上一个。
 * 结果每 REPORT_DELAY 毫秒经 onBatchScanResults 成批回调；扫描 SCAN_PERIOD 毫秒后自动停止，
 * 并以 onScanFailed(0) 告知扫描结束。
 */
public class BleScannerHelper {

    private static final String TAG = "BleScannerHelper";

    /**
     * Milliseconds from a successful start until mScanEndRunnable stops the scan; it is public, so
     * callers can read it too.
     */
    public static final long SCAN_PERIOD = 10000;

    private static final long REPORT_DELAY = 1000;

    private static BleScannerHelper sInstance;

    /**
     * Bound to the main looper, so scan results and the end-of-scan runnable both run on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Non-null only while a scan started by scanDevice is running; stopScan uses it to know which
     * scan to stop.
     */
    private ScanCallback mCallback;

    private final Runnable mScanEndRunnable = new Runnable() {
        @Override
        public void run() {
            // Read before stopScan because stopScan sets mCallback to null; without the copy the
            // end notification would never be sent.
            ScanCallback callback = mCallback;
            stopScan();
            if (callback != null) {
                // 0 表示扫描正常结束
                callback.onScanFailed(0);
            }
        }
    };

    private BleScannerHelper() {
    }

    public static synchronized BleScannerHelper getScannerInstance() {
        if (sInstance == null) {
            sInstance = new BleScannerHelper();
        }
        return sInstance;
    }

    /**
     * 开始扫描
     * @param address  只报告该地址的设备，null 表示报告所有设备
     * @param callback 扫描回调（主线程）
     */
    public synchronized void scanDevice(String address, ScanCallback callback) {
        // Stopping first removes the old timer, so the previous callback gets no end notification
        // and its timer cannot cut the new scan short.
        stopScan();
        Log.i(TAG, "scanDevice.. address: " + address);
        List<ScanFilter> filters = new ArrayList<>();
        // A null address leaves the filter list empty, so every device found is reported.
        if (address != null) {
            filters.add(new ScanFilter.Builder().setDeviceAddress(address).build());
        }
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(REPORT_DELAY)
                .setUseHardwareBatchingIfSupported(false)
                .build();
        try {
            BluetoothLeScannerCompat.getScanner().startScan(filters, settings, callback, mHandler);
        } catch (Exception e) {
            // 蓝牙关闭时扫描器不可用
            Log.e(TAG, "scanDevice failed: " + e);
            // On failure the callback is not stored and no timer is posted, so a later stopScan
            // does nothing for it.
            callback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            return;
        }
        mCallback = callback;
        mHandler.postDelayed(mScanEndRunnable, SCAN_PERIOD);
    }

    /**
     * 停止当前扫描，不再回调
     */
    public synchronized void stopScan() {
        // Removing the runnable first means a scan stopped here never receives onScanFailed(0).
        mHandler.removeCallbacks(mScanEndRunnable);
        if (mCallback != null) {
            Log.i(TAG, "stopScan");
            try {
                BluetoothLeScannerCompat.getScanner().stopScan(mCallback);
            } catch (Exception e) {
                // The error is only logged and the callback is still cleared, so the helper always
                // returns to its idle state.
                Log.e(TAG, "stopScan failed: " + e);
            }
            mCallback = null;
        }
    }
}
