/*
 * Plain mutable holder for one set of exercise-analysis results. It carries the floats distan,
 * energy, rice, chicken, cola and iceCream, the int dayIntsty, a time and a count for each of the
 * high, mid and low levels, and an int index array per level. Setters store and getters return
 * values unchanged, with no checks and no derived fields. Nothing keeps highNum equal to the
 * length of highIndex, or ties a level's time to its count. Every number starts at zero, and every
 * array starts as null until set.
 */
package com.lanriren.bandvt.db.bean;

/**
 * 运动数据分析DB
 */
public class AnalyseInfo {

    private float distan;
    private float energy;
    private float rice;
    private float chicken;
    private float cola;
    private float iceCream;
    private int dayIntsty;
    private int highIntstyTime;

    private int midIntstyTime;
    private int lowIntstyTime;
    private int highNum;
    private int midNum;
    private int lowNum;

    /**
     * The arrays are stored and returned as the same objects, not copies. Changing an array after
     * passing it to a setter, or after getting it from a getter, changes what this object holds.
     */
    private int[] highIndex;
    private int[] midIndex;
    private int[] lowIndex;

    public float getDistan() {
        return distan;
    }

    public float getEnergy() {
        return energy;
    }

    public float getRice() {
        return rice;
    }

    public float getChicken() {
        return chicken;
    }

    public float getCola() {
        return cola;
    }

    public float getIceCream() {
        return iceCream;
    }

    public int getDayIntsty() {
        return dayIntsty;
    }

    public int getHighIntstyTime() {
        return highIntstyTime;
    }

    public int getMidIntstyTime() {
        return midIntstyTime;
    }

    public int getLowIntstyTime() {
        return lowIntstyTime;
    }

    public int getHighNum() {
        return highNum;
    }

    public int getMidNum() {
        return midNum;
    }

    public int getLowNum() {
        return lowNum;
    }

    public int[] getHighIndex() {
        return highIndex;
    }

    public int[] getMidIndex() {
        return midIndex;
    }

    public int[] getLowIndex() {
        return lowIndex;
    }

    public void setDistan(float distan) {
        this.distan = distan;
    }

    public void setEnergy(float energy) {
        this.energy = energy;
    }

    public void setRice(float rice) {
        this.rice = rice;
    }

    public void setChicken(float chicken) {
        this.chicken = chicken;
    }

    public void setCola(float cola) {
        this.cola = cola;
    }

    public void setIceCream(float iceCream) {
        this.iceCream = iceCream;
    }

    public void setDayIntsty(int dayIntsty) {
        this.dayIntsty = dayIntsty;
    }

    public void setHighIntstyTime(int highIntstyTime) {
        this.highIntstyTime = highIntstyTime;
    }

    public void setMidIntstyTime(int midIntstyTime) {
        this.midIntstyTime = midIntstyTime;
    }

    public void setLowIntstyTime(int lowIntstyTime) {
        this.lowIntstyTime = lowIntstyTime;
    }

    public void setHighNum(int highNum) {
        this.highNum = highNum;
    }

    public void setMidNum(int midNum) {
        this.midNum = midNum;
    }

    public void setLowNum(int lowNum) {
        this.lowNum = lowNum;
    }

    public void setHighIndex(int[] highIndex) {
        this.highIndex = highIndex;
    }

    public void setMidIndex(int[] midIndex) {
        this.midIndex = midIndex;
    }

    public void setLowIndex(int[] lowIndex) {
        this.lowIndex = lowIndex;
    }
}
