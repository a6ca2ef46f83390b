/*
 * The time in seconds is narrowed to int and sent as the four bytes that
 * DataTransferUtils.intToBytes produces.
 */
package com.lanriren.bandapi.req;

import com.lanriren.bandapi.Constants;
import com.lanriren.nble.base.DataTransferUtils;

/**
 * 读取某时刻（秒）所在那一天的定时心率
 */
public class ReadHeartRateReq extends BaseReqCmd {

    public ReadHeartRateReq(long targetTime) {
        super(Constants.CMD_READ_HEART_RATE, DataTransferUtils.intToBytes((int) targetTime));
    }
}
