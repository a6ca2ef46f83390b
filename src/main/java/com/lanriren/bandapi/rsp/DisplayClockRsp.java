/*
 * Compares byte 1 with 1, so any other nonzero value reads as disabled.
 */
package com.lanriren.bandapi.rsp;

/**
 * 抬腕亮屏显示时钟：[动作, 开关]
 */
public class DisplayClockRsp extends DataRspCmd {

    public boolean isEnable() {
        return get(1) == 1;
    }
}
