/*
 * Immutable holder for one step detail record: date parts, a time slot index, and the step,
 * distance and calorie counts for that slot. All are set once in the constructor and read through
 * getters.
 */
package com.lanriren.bandapi.entity;

/**
 * 手环计步明细：某天某个时间段（timeIndex）的步数、距离、卡路里
 */
public class BleStepDetails {

    private int year;
    private int month;
    private int day;
    private int timeIndex;
    private int walkSteps;
    private int distance;
    private int calorie;

    /**
     * Takes the values in field order and stores them as given, with no range check.
     */
    public BleStepDetails(int year, int month, int day, int timeIndex, int walkSteps, int distance, int calorie) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.timeIndex = timeIndex;
        this.walkSteps = walkSteps;
        this.distance = distance;
        this.calorie = calorie;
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

    public int getWalkSteps() {
        return walkSteps;
    }

    public int getDistance() {
        return distance;
    }

    public int getCalorie() {
        return calorie;
    }
}
