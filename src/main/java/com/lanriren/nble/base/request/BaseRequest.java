/*
 * Holds the service and characteristic UUIDs that each subclass passes through the protected
 * constructor; neither can change afterwards.
 */
package com.lanriren.nble.base.request;

import java.util.UUID;

/**
 * 请求基类：目标服务与特征
 */
public abstract class BaseRequest {

    private final UUID mServiceUuid;
    private final UUID mCharacterUuid;

    protected BaseRequest(UUID serviceUuid, UUID characterUuid) {
        mServiceUuid = serviceUuid;
        mCharacterUuid = characterUuid;
    }

    public UUID getServiceUuid() {
        return mServiceUuid;
    }

    public UUID getCharacterUuid() {
        return mCharacterUuid;
    }
}
