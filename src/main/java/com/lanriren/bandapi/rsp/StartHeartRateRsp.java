package com.lanriren.bandapi.rsp;

/**
 * 心率测量应答与测量通知（命令 105）：[类型, 错误码, 心率]。错误码 1 未佩戴、2 测量中断。
 */
public class StartHeartRateRsp extends DataRspCmd {

    public int getType() {
        return get(0);
    }

    public int getErrCode() {
        return get(1);
    }

    public int getValue() {
        return get(2);
    }
}
