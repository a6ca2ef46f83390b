/*
 * Each getter returns one unsigned byte by position. The window is not checked, so an end earlier
 * than the start, such as 22:00 to 7:00, comes through as given.
 */
package com.lanriren.bandapi.rsp;

/**
 * 勿扰模式：[动作, 开关, 开始时, 开始分, 结束时, 结束分]
 */
public class DndRsp extends DataRspCmd {

    public boolean isEnable() {
        return get(1) == 1;
    }

    public int getStartHour() {
        return get(2);
    }

    public int getStartMinute() {
        return get(3);
    }

    public int getEndHour() {
        return get(4);
    }

    public int getEndMinute() {
        return get(5);
    }
}
