/*
 * Builds read or write requests for the wrist-raise clock switch. The private constructor forces
 * callers through the factories, so the first payload byte is always an action code.
 */
package com.lanriren.bandapi.req;

import com.lanriren.bandapi.Constants;

/**
 * 抬腕亮屏显示时钟：[动作, 开关]
 */
public class DisplayClockReq extends BaseReqCmd {

    private DisplayClockReq(byte... subData) {
        super(Constants.CMD_DISPLAY_CLOCK, subData);
    }

    public static DisplayClockReq getReadInstance() {
        return new DisplayClockReq(Constants.ACTION_READ);
    }

    public static DisplayClockReq getWriteInstance(boolean enable) {
        return new DisplayClockReq(Constants.ACTION_WRITE, bool(enable));
    }
}
