/*
 * Carries one night's sleep figures for display: total, deep and shallow durations, the number of
 * wakings, sleep and wake times and an int array of values. It has no id and no constructor
 * arguments, so each field is filled through its setter.
 */
package com.lanriren.band.db.bean;

/**
 * 一晚睡眠的显示数据 (时长单位: 秒), SleepAnalyzerUtils 由 SleepDetails 算出
 */
public class SleepDisplay {

    private int totalSleepDuration;
    private int deepSleepDuration;
    private int shallowSleepDuration;
    private int wakingCount;
    /**
     * sleepTime and wakeTime are ints like the durations, not longs.
     */
    private int sleepTime;
    private int wakeTime;
    /**
     * setValues keeps the caller's array itself, so later changes to that array show through
     * getValues.
     */
    private int[] values;

    public int getTotalSleepDuration() {
        return totalSleepDuration;
    }

    public void setTotalSleepDuration(int totalSleepDuration) {
        this.totalSleepDuration = totalSleepDuration;
    }

    public int getDeepSleepDuration() {
        return deepSleepDuration;
    }

    public void setDeepSleepDuration(int deepSleepDuration) {
        this.deepSleepDuration = deepSleepDuration;
    }

    public int getShallowSleepDuration() {
        return shallowSleepDuration;
    }

    public void setShallowSleepDuration(int shallowSleepDuration) {
        this.shallowSleepDuration = shallowSleepDuration;
    }

    public int getWakingCount() {
        return wakingCount;
    }

    public void setWakingCount(int wakingCount) {
        this.wakingCount = wakingCount;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public int getWakeTime() {
        return wakeTime;
    }

    public void setWakeTime(int wakeTime) {
        this.wakeTime = wakeTime;
    }

    public int[] getValues() {
        return values;
    }

    public void setValues(int[] values) {
        this.values = values;
    }
}
