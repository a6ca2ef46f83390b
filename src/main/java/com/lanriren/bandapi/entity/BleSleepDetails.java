/*
 * Immutable holder for one sleep detail record of the band: date parts, a time slot index and its
 * quality values, all set once in the constructor and read through getters.
 */
package com.lanriren.bandapi.entity;

/**
 * 手环睡眠明细：某天某个时间段（timeIndex）的睡眠质量值
 */
public class BleSleepDetails {

    private int year;
    private int month;
    private int day;
    private int timeIndex;
    private int[] sleepQualities;

    public BleSleepDetails(int year, int month, int day, int timeIndex, int[] sleepQualities) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.timeIndex = timeIndex;
        // The array is kept as passed, so later changes the caller makes to it show through
        // getSleepQualities.
        this.sleepQualities = sleepQualities;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getTimeIndex() {
        return timeIndex;
    }

    public int[] getSleepQualities() {
        return sleepQualities;
    }
}
