/*
 * Sends the alarm index as a single byte, keeping only its low 8 bits.
 */
package com.lanriren.bandapi.req;

import com.lanriren.bandapi.Constants;

/**
 * 读取第 index 个闹钟
 */
public class ReadAlarmReq extends BaseReqCmd {

    public ReadAlarmReq(int index) {
        super(Constants.CMD_READ_ALARM, (byte) index);
    }
}
