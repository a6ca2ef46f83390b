/*
 * Only a read request can be built here; its payload is the read action byte alone, and the rest
 * of the frame is zeros.
 */
package com.lanriren.bandapi.req;

import com.lanriren.bandapi.Constants;

/**
 * 血压自动监测设置
 */
public class BpSettingReq extends BaseReqCmd {

    private BpSettingReq(byte... subData) {
        super(Constants.CMD_BP_SETTING, subData);
    }

    public static BpSettingReq getReadInstance() {
        return new BpSettingReq(Constants.ACTION_READ);
    }
}
