/*
 * A single fixed request: the private constructor always sends the read action under the
 * personalization command, and getReadInstance is the only way to create it.
 */
package com.lanriren.bandapi.req;

import com.lanriren.bandapi.Constants;

/**
 * 读取表盘、开机、关机画面的个性化设置
 */
public class ReadPersonalizationSettingReq extends BaseReqCmd {

    private ReadPersonalizationSettingReq() {
        super(Constants.CMD_PERSONALIZATION, Constants.ACTION_READ);
    }

    public static ReadPersonalizationSettingReq getReadInstance() {
        return new ReadPersonalizationSettingReq();
    }
}
