/*
 * Only the health-check type can be stopped through this class, and its payload is that single
 * type byte.
 */
package com.lanriren.bandapi.req;

import com.lanriren.bandapi.Constants;

/**
 * 停止心率测量：[类型]
 */
public class StopHeartRateReq extends BaseReqCmd {

    private static final byte TYPE_HEALTH = 5;

    private StopHeartRateReq(byte type) {
        super(Constants.CMD_STOP_HEART_RATE, type);
    }

    public static StopHeartRateReq stopHealthCheck() {
        return new StopHeartRateReq(TYPE_HEALTH);
    }
}
