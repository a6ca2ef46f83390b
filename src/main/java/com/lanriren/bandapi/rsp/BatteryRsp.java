/*
 * Returns the first payload byte read as unsigned, which gives 0 to 255.
 */
package com.lanriren.bandapi.rsp;

/**
 * 电量（百分比）
 */
public class BatteryRsp extends DataRspCmd {

    public int getBatteryValue() {
        return get(0);
    }
}
