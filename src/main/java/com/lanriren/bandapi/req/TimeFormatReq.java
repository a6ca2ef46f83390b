/*
 * Read or write request for the 24-hour flag and the unit. is24 becomes 1 or 0, and the unit byte
 * is passed through unchecked.
 */
package com.lanriren.bandapi.req;

import com.lanriren.bandapi.Constants;

/**
 * 时间制式与单位：[动作, 24 小时制, 单位]
 */
public class TimeFormatReq extends BaseReqCmd {

    private TimeFormatReq(byte... subData) {
        super(Constants.CMD_TIME_FORMAT, subData);
    }

    public static TimeFormatReq getReadInstance() {
        return new TimeFormatReq(Constants.ACTION_READ);
    }

    public static TimeFormatReq getWriteInstance(boolean is24, byte unit) {
        return new TimeFormatReq(Constants.ACTION_WRITE, bool(is24), unit);
    }
}
