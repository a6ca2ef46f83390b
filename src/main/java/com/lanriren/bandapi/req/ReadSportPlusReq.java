/*
 * The day offset becomes the only payload byte under the sport-record command.
 */
package com.lanriren.bandapi.req;

import com.lanriren.bandapi.Constants;

/**
 * 读取某天的运动记录，dayOffset 0 为今天、1 为昨天……
 */
public class ReadSportPlusReq extends BaseReqCmd {

    public ReadSportPlusReq(int dayOffset) {
        super(Constants.CMD_READ_SPORT_PLUS, (byte) dayOffset);
    }
}
