/*
 * Only the 24-hour flag has a getter; byte 2, the unit, is not exposed here.
 */
package com.lanriren.bandapi.rsp;

/**
 * 时间制式与单位：[动作, 24 小时制, 单位]
 */
public class TimeFormatRsp extends DataRspCmd {

    public boolean is24() {
        return get(1) == 1;
    }
}
