/*
 * Unlike the setting responses, this layout has no action byte, so fields start at index 0.
 * getCycle rebuilds the weekday flags from byte 6 on each call.
 */
package com.lanriren.bandapi.rsp;

/**
 * 久坐提醒：[开关, 开始时, 开始分, 结束时, 结束分, 间隔分钟, 星期位图]
 */
public class ReadSitLongRsp extends DataRspCmd {

    public boolean isEnable() {
        return get(0) == 1;
    }

    public int getStartHour() {
        return get(1);
    }

    public int getStartMinute() {
        return get(2);
    }

    public int getEndHour() {
        return get(3);
    }

    public int getEndMinute() {
        return get(4);
    }

    public int getGap() {
        return get(5);
    }

    public boolean[] getCycle() {
        return weekCycle(mData[6]);
    }
}
