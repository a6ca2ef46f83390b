/*
 * Reports enabled only when byte 1 is exactly 1.
 */
package com.lanriren.bandapi.rsp;

/**
 * 心率自动监测设置：[动作, 开关]
 */
public class HeartRateSettingRsp extends DataRspCmd {

    public boolean isEnable() {
        return get(1) == 1;
    }
}
