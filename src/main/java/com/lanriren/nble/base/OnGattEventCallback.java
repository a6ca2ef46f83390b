package com.lanriren.nble.base;

import com.lanriren.nble.base.request.BaseRequest;

import java.util.UUID;

/**
 * 请求执行结果与通知数据的回调
 */
public interface OnGattEventCallback {

    /**
     * 打开通知的特征收到数据
     */
    void onReceivedData(UUID characterUuid, byte[] data);

    /**
     * 请求执行完毕，resultCode 为 0 表示成功
     */
    void onOpResult(BaseRequest baseRequest, int resultCode);
}
