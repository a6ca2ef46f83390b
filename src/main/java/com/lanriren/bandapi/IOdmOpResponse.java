package com.lanriren.bandapi;

import com.lanriren.bandapi.rsp.BaseRspCmd;

/**
 * 手环请求或通知的回调。实现类须直接实现本接口并给出具体的响应类型，
 * OdmHandle 据此创建响应对象。
 */
public interface IOdmOpResponse<T extends BaseRspCmd> {

    /**
     * 请求写出的结果，0 表示已发送；非 0 表示失败，不会再有 onDataResponse
     */
    void onActionResult(int resultCode);

    /**
     * 收到完整的响应，getStatus() 为 0 表示手环执行成功
     */
    void onDataResponse(T resultEntity);
}
