/*
 * A read request carries only the action byte. A write request appends two flags, vertical then
 * left-hand, each 1 or 0, in the order DisplayOrientationRsp reads them at indices 1 and 2.
 */
package com.lanriren.bandapi.req;

import com.lanriren.bandapi.Constants;

/**
 * 屏幕方向：[动作, 竖屏, 左手]
 */
public class DisplayOrientationReq extends BaseReqCmd {

    private DisplayOrientationReq(byte... subData) {
        super(Constants.CMD_DISPLAY_ORIENTATION, subData);
    }

    public static DisplayOrientationReq getReadInstance() {
        return new DisplayOrientationReq(Constants.ACTION_READ);
    }

    public static DisplayOrientationReq getWriteInstance(boolean vertical, boolean left) {
        return new DisplayOrientationReq(Constants.ACTION_WRITE, bool(vertical), bool(left));
    }
}
