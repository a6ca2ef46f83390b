/*
 * Builds the AGPS switch request: the read instance sends only the read action, and the write
 * instance adds one byte, 1 to enable or 0 to disable.
 */
package com.lanriren.bandapi.req;

import com.lanriren.bandapi.Constants;

/**
 * AGPS 开关：[动作, 开关]
 */
public class AgpsSettingReq extends BaseReqCmd {

    private AgpsSettingReq(byte... subData) {
        super(Constants.CMD_AGPS, subData);
    }

    public static AgpsSettingReq getReadInstance() {
        return new AgpsSettingReq(Constants.ACTION_READ);
    }

    public static AgpsSettingReq getWriteInstance(boolean enable) {
        return new AgpsSettingReq(Constants.ACTION_WRITE, bool(enable));
    }
}
