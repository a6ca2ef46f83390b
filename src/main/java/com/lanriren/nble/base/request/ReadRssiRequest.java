/*
 * Has no target, so both UUIDs are null; each getInstance call returns a new object.
 */
package com.lanriren.nble.base.request;

/**
 * 读取已连接设备的信号强度
 */
public class ReadRssiRequest extends BaseRequest {

    private ReadRssiRequest() {
        super(null, null);
    }

    public static ReadRssiRequest getInstance() {
        return new ReadRssiRequest();
    }
}
