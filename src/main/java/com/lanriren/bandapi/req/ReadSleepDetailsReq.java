/*
 * Sends the day offset as one byte, so offsets above 255 wrap around.
 */
package com.lanriren.bandapi.req;

import com.lanriren.bandapi.Constants;

/**
 * 读取某天的睡眠明细，dayOffset 0 为今天、1 为昨天……
 */
public class ReadSleepDetailsReq extends BaseReqCmd {

    public ReadSleepDetailsReq(int dayOffset) {
        super(Constants.CMD_READ_SLEEP_DETAILS, (byte) dayOffset);
    }
}
