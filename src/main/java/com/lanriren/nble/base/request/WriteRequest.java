/*
 * Holds the bytes to write and the write type; the type has no setter, so getNoRspInstance is the
 * only way to get WRITE_TYPE_NO_RESPONSE.
 */
package com.lanriren.nble.base.request;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * 写特征请求
 */
public class WriteRequest extends BaseRequest {

    /**
     * Null until setValue is called.
     */
    private byte[] mValue;
    private int mWriteType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;

    public WriteRequest(UUID serviceUuid, UUID characterUuid) {
        super(serviceUuid, characterUuid);
    }

    /**
     * 无需设备应答的写（WRITE_TYPE_NO_RESPONSE）
     */
    public static WriteRequest getNoRspInstance(UUID serviceUuid, UUID characterUuid) {
        WriteRequest request = new WriteRequest(serviceUuid, characterUuid);
        request.mWriteType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
        return request;
    }

    public byte[] getValue() {
        return mValue;
    }

    /**
     * The array is stored as given, so later changes to it show up in getValue.
     */
    public void setValue(byte[] value) {
        mValue = value;
    }

    public int getWriteType() {
        return mWriteType;
    }
}
