/*
 * Same shape as ReadAlarmReq but under the drink-reminder command; the index is one byte.
 */
package com.lanriren.bandapi.req;

import com.lanriren.bandapi.Constants;

/**
 * 读取第 index 个喝水提醒
 */
public class ReadDrinkAlarmReq extends BaseReqCmd {

    public ReadDrinkAlarmReq(int index) {
        super(Constants.CMD_READ_DRINK_ALARM, (byte) index);
    }
}
