/*
 * Holds one GATT connection and a first-in, first-out queue of requests. Public calls run on the
 * main looper, and each GATT callback is posted there before it touches state. mState moves from
 * disconnected to connecting and becomes connected only after service discovery succeeds and the
 * connection model accepts the device. executeNext starts one queued request at a time, and
 * finishOperation reports its result and starts the next once the GATT callback arrives. release
 * is the shared teardown path: it closes the GATT, clears pending work and notify callbacks, and
 * picks the listener event from the state it leaves.
 */
package com.lanriren.nble.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanriren.nble.base.request.BaseRequest;
import com.lanriren.nble.base.request.EnableNotifyRequest;
import com.lanriren.nble.base.request.ReadRequest;
import com.lanriren.nble.base.request.ReadRssiRequest;
import com.lanriren.nble.base.request.WriteRequest;
import com.lanriren.nble.ble_base_srv.IOpResponse;
import com.lanriren.nble.ble_base_srv.SimpleIntegerDataParser;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * BLE 连接与操作管理（android.bluetooth）。
 * 连接：connectGatt，连接后发现服务，设备符合连接模式才算连接成功。
 * 请求：写特征、打开/关闭通知（CCCD）、读 RSSI，排队逐个执行，上一个完成后才执行下一个。
 * 通知：打开通知时登记的回调接收该特征的数据。
 * 所有回调都切换到主线程。
 */
public class BleOperateManager implements IBleManagerSrv {

    private static final String TAG = "BleOperateManager";

    /**
     * 未连接时执行请求
     */
    public static final int ERR_NOT_CONNECTED = -1;
    /**
     * 设备没有请求的服务、特征或描述符，或不符合连接模式
     */
    public static final int ERR_NO_CHARACTER = -3;
    /**
     * 扫描结束仍未找到设备，或地址无效、蓝牙关闭
     */
    public static final int ERR_NOT_FOUND = -4;

    /**
     * Descriptor that enableNotify looks up on each characteristic and writes to switch
     * notifications on or off.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * mState takes these three values; the field is volatile so isConnected sees the latest value
     * from any thread.
     */
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    private static BleOperateManager sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener can add or remove itself while a notification loop is
     * iterating.
     */
    private final List<SimpleConnectionChangeListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Pending requests in arrival order; mCurrentOperation holds the one in flight and is null
     * when idle.
     */
    private final LinkedList<Operation> mQueue = new LinkedList<>();
    /**
     * Keyed by characteristic UUID, so enabling notify again on the same characteristic replaces
     * the earlier callback.
     */
    private final Map<UUID, OnGattEventCallback> mNotifyCallbacks = new HashMap<>();

    /**
     * Never null, because setConnModel falls back to a default when given null.
     */
    private DefaultConnModel mConnModel = new DefaultConnModel();
    private BluetoothGatt mGatt;
    /**
     * Non-null only while a connect scan runs. The scan callback compares itself with this field
     * to ignore results after a stop or a newer scan.
     */
    private ScanCallback mConnectScanCallback;
    private Operation mCurrentOperation;
    private volatile int mState = STATE_DISCONNECTED;

    /**
     * 排队中的请求及其回调（OnGattEventCallback 或 IOpResponse）
     */
    private static class Operation {
        final BaseRequest request;
        /**
         * Stored as Object because two callback types share one queue; report picks the call by
         * runtime type.
         */
        final Object callback;

        Operation(BaseRequest request, Object callback) {
            this.request = request;
            this.callback = callback;
        }
    }

    private BleOperateManager(Context context) {
        mContext = context;
    }

    /**
     * 每个 Application 一个实例
     */
    public static synchronized BleOperateManager getInstance(Context context) {
        // Uses the application context when there is one. A different context from the stored one
        // creates a new instance with its own connection state.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new BleOperateManager(appContext);
        }
        return sInstance;
    }

    @Override
    public boolean isBleEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    @Override
    public boolean isConnected() {
        return mState == STATE_CONNECTED;
    }

    @Override
    public void setConnModel(DefaultConnModel connModel) {
        mConnModel = connModel != null ? connModel : new DefaultConnModel();
    }

    @Override
    public void addOnConnectionChangeListener(SimpleConnectionChangeListener listener) {
        // Duplicate registration is ignored, so each listener hears each event once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void removeOnConnectionChangeListener(SimpleConnectionChangeListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void connectDirectly(final String address) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "connectDirectly.. address: " + address);
                // Any running connect scan is stopped first, so its late results cannot start a
                // second GATT connection.
                stopConnectScan();
                // 已有连接（或正在连接）时先断开
                if (mGatt != null) {
                    mGatt.disconnect();
                    // release(0) never reports onConnectedFailed. If a connection existed,
                    // listeners get onDisconnected before the new onConnecting.
                    release(0);
                }
                setConnecting();
                connectGatt(address);
            }
        });
    }

    @Override
    public void connectWithScan(final String address) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // 已连接或正在建立 GATT 连接时不重复发起；仍在扫描时重新扫描
                if (mState == STATE_CONNECTED || mGatt != null) {
                    return;
                }
                Log.i(TAG, "connectWithScan.. address: " + address);
                // Listeners hear onConnecting before the scan starts.
                setConnecting();
                mConnectScanCallback = new ScanCallback() {
                    @Override
                    public void onBatchScanResults(List<ScanResult> results) {
                        for (ScanResult result : results) {
                            // The identity check drops results from a scan callback that has been
                            // replaced or stopped; the address match ignores case.
                            if (result.getDevice().getAddress().equalsIgnoreCase(address) && mConnectScanCallback == this) {
                                // Stopping first clears mConnectScanCallback, so later batches
                                // from this scan fail the identity check.
                                stopConnectScan();
                                connectGatt(result.getDevice().getAddress());
                                return;
                            }
                        }
                    }

                    @Override
                    public void onScanFailed(int errorCode) {
                        // 扫描结束（0）或失败，都没找到设备
                        if (mConnectScanCallback == this) {
                            mConnectScanCallback = null;
                            // The state is still connecting at this point, so release reports
                            // onConnectedFailed with ERR_NOT_FOUND.
                            release(ERR_NOT_FOUND);
                        }
                    }
                };
                BleScannerHelper.getScannerInstance().scanDevice(address, mConnectScanCallback);
            }
        });
    }

    @Override
    public void disconnect() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "disconnect..");
                // Cancels an ongoing connect scan as well as a GATT connection.
                stopConnectScan();
                if (mGatt != null) {
                    mGatt.disconnect();
                }
                // Reports onDisconnected only when it was connected; cancelling an attempt in
                // progress reports nothing because failCode is 0.
                release(0);
            }
        });
    }

    @Override
    public void execute(BaseRequest request, OnGattEventCallback callback) {
        enqueue(request, callback);
    }

    @Override
    public void execute(ReadRssiRequest request, IOpResponse<SimpleIntegerDataParser, Integer> response) {
        enqueue(request, response);
    }

    private void enqueue(final BaseRequest request, final Object callback) {
        // 始终异步执行，回调不会在 execute 返回前发生
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // When not connected, the request never enters the queue. A disable-notify request
                // still removes its callback, and every request then reports ERR_NOT_CONNECTED.
                if (mState != STATE_CONNECTED) {
                    if (request instanceof EnableNotifyRequest && !((EnableNotifyRequest) request).isEnable()) {
                        mNotifyCallbacks.remove(request.getCharacterUuid());
                    }
                    report(request, callback, ERR_NOT_CONNECTED);
                    return;
                }
                mQueue.add(new Operation(request, callback));
                // Starts work only when idle; otherwise finishOperation picks the request up after
                // the current one ends.
                if (mCurrentOperation == null) {
                    executeNext();
                }
            }
        });
    }

    private void executeNext() {
        // Reached only with a connection in place, since enqueue checks mState and finishOperation
        // checks mGatt.
        mCurrentOperation = mQueue.poll();
        if (mCurrentOperation == null) {
            return;
        }
        BaseRequest request = mCurrentOperation.request;
        int code;
        // An RSSI read needs no service or characteristic lookup.
        if (request instanceof ReadRssiRequest) {
            code = mGatt.readRemoteRssi() ? 0 : BluetoothGatt.GATT_FAILURE;
        } else {
            BluetoothGattService service = mGatt.getService(request.getServiceUuid());
            BluetoothGattCharacteristic character = service == null ? null : service.getCharacteristic(request.getCharacterUuid());
            // A missing service or characteristic yields ERR_NO_CHARACTER without any GATT call.
            if (character == null) {
                code = ERR_NO_CHARACTER;
            } else if (request instanceof WriteRequest) {
                WriteRequest writeRequest = (WriteRequest) request;
                // The write type and value are set on the characteristic object first, because
                // writeCharacteristic sends what the object holds.
                character.setWriteType(writeRequest.getWriteType());
                character.setValue(writeRequest.getValue());
                code = mGatt.writeCharacteristic(character) ? 0 : BluetoothGatt.GATT_FAILURE;
            } else if (request instanceof ReadRequest) {
                code = mGatt.readCharacteristic(character) ? 0 : BluetoothGatt.GATT_FAILURE;
            } else {
                // Any other request is handled as a notify switch, with its callback passed along
                // for registration.
                code = enableNotify(character, ((EnableNotifyRequest) request).isEnable(),
                        (OnGattEventCallback) mCurrentOperation.callback);
            }
        }
        // 发起失败时立即结束该请求；成功时等待 GATT 回调
        if (code != 0) {
            finishOperation(code);
        }
    }

    private int enableNotify(BluetoothGattCharacteristic character, boolean enable, OnGattEventCallback callback) {
        // Turns on local delivery, records or removes the callback, then writes the descriptor. A
        // return of 0 only means the write started, and onDescriptorWrite finishes the operation.
        BluetoothGattDescriptor descriptor = character.getDescriptor(CCCD);
        if (descriptor == null) {
            return ERR_NO_CHARACTER;
        }
        if (!mGatt.setCharacteristicNotification(character, enable)) {
            return BluetoothGatt.GATT_FAILURE;
        }
        // The callback is registered before the descriptor write completes, so early notifications
        // still reach it. A disable, or a null callback, clears the entry.
        if (enable && callback != null) {
            mNotifyCallbacks.put(character.getUuid(), callback);
        } else {
            mNotifyCallbacks.remove(character.getUuid());
        }
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        return mGatt.writeDescriptor(descriptor) ? 0 : BluetoothGatt.GATT_FAILURE;
    }

    private void finishOperation(int code) {
        // The operation is cleared before reporting, so the result goes out once and the queue
        // looks idle during the callback.
        Operation operation = mCurrentOperation;
        mCurrentOperation = null;
        if (operation != null) {
            report(operation.request, operation.callback, code);
        }
        // The chain continues only if the connection survived the callback; a listener that
        // disconnects inside onOpResult leaves mGatt null and stops it.
        if (mGatt != null && mCurrentOperation == null) {
            executeNext();
        }
    }

    private void report(BaseRequest request, Object callback, int code) {
        // Code 0 means success. Failures carry a GATT status or one of the negative ERR_ values,
        // and a callback of neither type is skipped.
        if (callback instanceof OnGattEventCallback) {
            ((OnGattEventCallback) callback).onOpResult(request, code);
        } else if (callback instanceof IOpResponse) {
            ((IOpResponse) callback).onOpResult(code);
        }
    }

    private void setConnecting() {
        // The state changes before listeners run, so a listener that calls isConnected during
        // onConnecting gets false.
        mState = STATE_CONNECTING;
        for (SimpleConnectionChangeListener listener : mListeners) {
            listener.onConnecting();
        }
    }

    private void connectGatt(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // No adapter, a disabled adapter or a malformed address fails the attempt as ERR_NOT_FOUND
        // without any GATT call.
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(address)) {
            release(ERR_NOT_FOUND);
            return;
        }
        // The stored BluetoothGatt is what every callback compares against; autoConnect comes from
        // the connection model.
        mGatt = adapter.getRemoteDevice(address).connectGatt(mContext, mConnModel.isAutoConnect(), mGattCallback);
    }

    private void stopConnectScan() {
        // The field is cleared before stopping, so anything the scan still delivers fails the
        // identity check.
        if (mConnectScanCallback != null) {
            mConnectScanCallback = null;
            BleScannerHelper.getScannerInstance().stopScan();
        }
    }

    /**
     * 释放连接：关闭 GATT，丢弃未执行的请求和通知登记。
     * 原来已连接时回调 onDisconnected；正在连接且 failCode 非 0 时回调 onConnectedFailed。
     */
    private void release(int failCode) {
        // The previous state picks the event. A scan that fails while connecting gives
        // onConnectedFailed(ERR_NOT_FOUND), while disconnect() during connecting gives none
        // because failCode is 0.
        int state = mState;
        mState = STATE_DISCONNECTED;
        if (mGatt != null) {
            // After close, mGatt is null, so callbacks from the old connection fail the gatt !=
            // mGatt check.
            mGatt.close();
            mGatt = null;
        }
        mQueue.clear();
        // The in-flight operation is dropped without a report, and so are queued requests.
        mCurrentOperation = null;
        mNotifyCallbacks.clear();
        // Teardown finishes before listeners run, so a listener that reconnects from
        // onDisconnected starts from a clean state.
        if (state == STATE_CONNECTED) {
            Log.i(TAG, "onDisconnected");
            for (SimpleConnectionChangeListener listener : mListeners) {
                listener.onDisconnected();
            }
        } else if (state == STATE_CONNECTING && failCode != 0) {
            Log.i(TAG, "onConnectedFailed.. code: " + failCode);
            for (SimpleConnectionChangeListener listener : mListeners) {
                listener.onConnectedFailed(failCode);
            }
        }
    }

    private void runOnMain(Runnable runnable) {
        // Runs inline on the main thread, so a call made there takes effect before it returns;
        // calls from other threads are posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    /**
     * GATT 回调可能来自 binder 线程，统一切到主线程；来自已关闭连接的回调忽略。
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        // Reacts only to the current connection, and decides between starting service discovery
        // and tearing down.
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != mGatt) {
                        return;
                    }
                    Log.i(TAG, "onConnectionStateChange.. status: " + status + ", newState: " + newState);
                    // A successful connect starts service discovery; the state stays connecting
                    // until onServicesDiscovered. If discovery cannot start, the attempt fails
                    // with ERR_NO_CHARACTER.
                    if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                        if (!gatt.discoverServices()) {
                            gatt.disconnect();
                            release(ERR_NO_CHARACTER);
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // A disconnect that reports GATT_SUCCESS is mapped to GATT_FAILURE,
                        // keeping failCode nonzero so a connecting attempt still gets
                        // onConnectedFailed. A drop while connected reports onDisconnected.
                        release(status != BluetoothGatt.GATT_SUCCESS ? status : BluetoothGatt.GATT_FAILURE);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The state check ignores a discovery result that arrives once the link is
                    // already connected.
                    if (gatt != mGatt || mState != STATE_CONNECTING) {
                        return;
                    }
                    // The connection model sees the discovered services and can reject the device.
                    if (status == BluetoothGatt.GATT_SUCCESS && mConnModel.isSupported(gatt)) {
                        Log.i(TAG, "onConnected");
                        mState = STATE_CONNECTED;
                        for (SimpleConnectionChangeListener listener : mListeners) {
                            listener.onConnected();
                        }
                    } else {
                        // 不是需要的设备
                        gatt.disconnect();
                        release(ERR_NO_CHARACTER);
                    }
                }
            });
        }

        // Write completions end the current operation with their GATT status.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            onOperationDone(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            onOperationDone(gatt, status);
        }

        // The older callback form forwards to the newer one, using the characteristic's current
        // value.
        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            onCharacteristicRead(gatt, characteristic, characteristic.getValue(), status);
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
                                         final byte[] value, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Operation operation = mCurrentOperation;
                    // Only a pending read request accepts this result; any other is ignored.
                    if (gatt != mGatt || operation == null || !(operation.request instanceof ReadRequest)) {
                        return;
                    }
                    // Data goes to the callback before finishOperation, so onReceivedData comes
                    // before onOpResult.
                    if (status == BluetoothGatt.GATT_SUCCESS && operation.callback instanceof OnGattEventCallback) {
                        ((OnGattEventCallback) operation.callback).onReceivedData(characteristic.getUuid(), value);
                    }
                    finishOperation(status);
                }
            });
        }

        @Override
        public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Operation operation = mCurrentOperation;
                    if (gatt != mGatt || operation == null || !(operation.request instanceof ReadRssiRequest)) {
                        return;
                    }
                    // The RSSI is packed into bytes and parsed back by SimpleIntegerDataParser
                    // before delivery, and only on success.
                    if (status == BluetoothGatt.GATT_SUCCESS && operation.callback instanceof IOpResponse) {
                        ((IOpResponse<SimpleIntegerDataParser, Integer>) operation.callback)
                                .onReceivedData(new SimpleIntegerDataParser().parse(DataTransferUtils.intToBytes(rssi)));
                    }
                    finishOperation(status);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final UUID uuid = characteristic.getUuid();
            // The value is copied on the callback thread because the characteristic's buffer can
            // change before the posted task runs.
            final byte[] value = characteristic.getValue().clone();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Notifications need no queued operation; they go to whichever callback is
                    // registered for the UUID.
                    OnGattEventCallback callback = mNotifyCallbacks.get(uuid);
                    if (gatt == mGatt && callback != null) {
                        callback.onReceivedData(uuid, value);
                    }
                }
            });
        }

        private void onOperationDone(final BluetoothGatt gatt, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Ignores completions from a closed GATT and completions that arrive when
                    // nothing is in flight.
                    if (gatt == mGatt && mCurrentOperation != null) {
                        finishOperation(status);
                    }
                }
            });
        }
    };
}
