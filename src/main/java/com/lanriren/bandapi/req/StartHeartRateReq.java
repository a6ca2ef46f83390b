/*
 * Each factory fixes one field. getSimpleReq always sends the start action with the caller's type,
 * and getRealtimeHeartRate always sends the realtime type with the caller's action.
 */
package com.lanriren.bandapi.req;

import com.lanriren.bandapi.Constants;

/**
 * 心率测量（命令 105）：[类型, 动作]。类型 5 为健康测试（开始），类型 6 为实时心率，
 * 动作 1 开始、2 暂停、3 继续、4 结束。测量值由手环以命令 105 的通知发出。
 */
public class StartHeartRateReq extends BaseReqCmd {

    private static final byte TYPE_REALTIME = 6;
    private static final byte ACTION_START = 1;

    private StartHeartRateReq(byte type, byte action) {
        super(Constants.CMD_HEART_RATE, type, action);
    }

    public static StartHeartRateReq getSimpleReq(byte type) {
        return new StartHeartRateReq(type, ACTION_START);
    }

    public static StartHeartRateReq getRealtimeHeartRate(byte action) {
        return new StartHeartRateReq(TYPE_REALTIME, action);
    }
}
