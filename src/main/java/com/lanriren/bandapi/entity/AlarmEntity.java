/*
 * Plain mutable holder for one alarm or drink reminder; cycle starts as seven false days.
 */
package com.lanriren.bandapi.entity;

/**
 * 闹钟或喝水提醒：序号、开关、时间、重复的星期（cycle 下标 0 为周日）
 */
public class AlarmEntity {

    public int id;
    public boolean enable;
    public int hour;
    public int minutes;
    public boolean[] cycle = new boolean[7];
}
