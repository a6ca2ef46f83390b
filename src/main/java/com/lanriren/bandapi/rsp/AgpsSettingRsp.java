/*
 * Reads byte 1 as unsigned and treats only the value 1 as enabled.
 */
package com.lanriren.bandapi.rsp;

/**
 * AGPS 开关：[动作, 开关]
 */
public class AgpsSettingRsp extends DataRspCmd {

    public boolean isEnable() {
        return get(1) == 1;
    }
}
