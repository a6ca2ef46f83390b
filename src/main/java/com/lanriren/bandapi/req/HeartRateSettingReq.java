/*
 * Only a read request for automatic heart-rate monitoring can be built; its payload is just the
 * read action byte.
 */
package com.lanriren.bandapi.req;

import com.lanriren.bandapi.Constants;

/**
 * 心率自动监测设置
 */
public class HeartRateSettingReq extends BaseReqCmd {

    private HeartRateSettingReq(byte... subData) {
        super(Constants.CMD_HEART_RATE_SETTING, subData);
    }

    public static HeartRateSettingReq getReadInstance() {
        return new HeartRateSettingReq(Constants.ACTION_READ);
    }
}
