/*
 * Carries only the target UUIDs, since a read needs no extra data.
 */
package com.lanriren.nble.base.request;

import java.util.UUID;

/**
 * 读特征请求：读到的值交给 OnGattEventCallback.onReceivedData
 */
public class ReadRequest extends BaseRequest {

    public ReadRequest(UUID serviceUuid, UUID characterUuid) {
        super(serviceUuid, characterUuid);
    }
}
