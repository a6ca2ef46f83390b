/*
 * Read or write request for the home screen style. The write factory narrows styleIndex to one
 * byte, so values above 255 wrap (256 becomes 0).
 */
package com.lanriren.bandapi.req;

import com.lanriren.bandapi.Constants;

/**
 * 主界面样式：[动作, 样式序号]
 */
public class DisplayStyleReq extends BaseReqCmd {

    private DisplayStyleReq(byte... subData) {
        super(Constants.CMD_DISPLAY_STYLE, subData);
    }

    public static DisplayStyleReq getReadInstance() {
        return new DisplayStyleReq(Constants.ACTION_READ);
    }

    public static DisplayStyleReq getWriteInstance(int styleIndex) {
        return new DisplayStyleReq(Constants.ACTION_WRITE, (byte) styleIndex);
    }
}
