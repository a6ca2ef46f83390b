/*
 * One day of blood pressure monitoring: fixed date parts and a list of BpValue entries, each a
 * minute of the day with its value.
 */
package com.lanriren.bandapi.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 手环一天的血压监测记录：每条为当天的分钟数与脉搏波数值
 */
public class BpDataEntity {

    private final int year;
    private final int mouth;
    private final int day;
    /**
     * getBpValues returns this same list, so callers fill it by adding to it; it starts empty.
     */
    private final List<BpValue> bpValues = new ArrayList<>();

    public BpDataEntity(int year, int mouth, int day) {
        this.year = year;
        this.mouth = mouth;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMouth() {
        return mouth;
    }

    public int getDay() {
        return day;
    }

    public List<BpValue> getBpValues() {
        return bpValues;
    }

    /**
     * Immutable pair of a minute of the day and its value; being static, it can be built without a
     * BpDataEntity.
     */
    public static class BpValue {

        private final int timeMinute;
        private final int value;

        public BpValue(int timeMinute, int value) {
            this.timeMinute = timeMinute;
            this.value = value;
        }

        public int getTimeMinute() {
            return timeMinute;
        }

        public int getValue() {
            return value;
        }
    }
}
