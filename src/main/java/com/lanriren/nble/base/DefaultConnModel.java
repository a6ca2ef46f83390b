/*
 * An immutable settings object: its three fields are fixed at construction, isAutoConnect returns
 * the flag, and isSupported checks a GATT whose services have been discovered against the optional
 * UUIDs.
 */
package com.lanriren.nble.base;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * 连接模式：connectGatt 的 autoConnect 参数，以及服务发现后设备必须提供的服务和特征。
 * 默认模式不检查服务。
 */
public class DefaultConnModel {

    private final UUID mServiceUuid;
    private final UUID mCharacterUuid;
    private final boolean mAutoConnect;

    public DefaultConnModel() {
        // With no service UUID, isSupported accepts any device; autoConnect is false.
        this(null, null, false);
    }

    /**
     * @param serviceUuid   必须存在的服务，null 表示不检查
     * @param characterUuid 该服务中必须存在的特征，null 表示不检查
     * @param autoConnect   connectGatt 的 autoConnect
     */
    public DefaultConnModel(UUID serviceUuid, UUID characterUuid, boolean autoConnect) {
        mServiceUuid = serviceUuid;
        mCharacterUuid = characterUuid;
        mAutoConnect = autoConnect;
    }

    public boolean isAutoConnect() {
        return mAutoConnect;
    }

    /**
     * 服务发现完成后调用：设备是否提供所需的服务和特征
     */
    public boolean isSupported(BluetoothGatt gatt) {
        // Without a service UUID the characteristic UUID is ignored, even when one was given.
        if (mServiceUuid == null) {
            return true;
        }
        BluetoothGattService service = gatt.getService(mServiceUuid);
        // The characteristic is searched only inside the required service: if the service is
        // present but lacks the characteristic, the result is false.
        return service != null && (mCharacterUuid == null || service.getCharacteristic(mCharacterUuid) != null);
    }
}
