/*
 * Adds an on/off flag to the target; a new request turns notification on unless setEnable(false)
 * is called.
 */
package com.lanriren.nble.base.request;

import java.util.UUID;

/**
 * 打开或关闭特征的通知（写 CCCD 描述符）
 */
public class EnableNotifyRequest extends BaseRequest {

    private boolean mEnable = true;

    public EnableNotifyRequest(UUID serviceUuid, UUID characterUuid) {
        super(serviceUuid, characterUuid);
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }
}
