package com.lanriren.nble.ble_base_srv;

/**
 * 带返回数据的操作回调。P 是把设备的原始字节解析为 T 的解析器类型。
 */
public interface IOpResponse<P, T> {

    /**
     * 操作成功时先回调解析后的数据，再回调 onOpResult(0)
     */
    void onReceivedData(T data);

    void onOpResult(int code);
}
