/*
 * Reads whether the band's automatic blood pressure monitoring is switched on.
 */
package com.lanriren.bandapi.rsp;

/**
 * 血压自动监测设置：[动作, 开关]
 */
public class BpSettingRsp extends DataRspCmd {

    public boolean isEnable() {
        // Only a switch byte of exactly 1 means on; any other value reads as off.
        return get(1) == 1;
    }
}
