/*
 * Holds one band sport session as a plain entity that BandSportDao reads and writes column for
 * column. id stays null until the row is inserted, and then the DAO sets it to the new row id.
 */
package com.lanriren.band.db.bean;

/**
 * 手环运动记录
 */
public class BandSport {

    /**
     * Null marks an unsaved record; the table then assigns the key through AUTOINCREMENT.
     */
    private Long id;
    private String deviceType;
    private String deviceId;
    /**
     * The primitive fields default to 0 and can never be null, matching their NOT NULL columns;
     * only id, the two device strings and rateValue can be empty.
     */
    private long startTime;
    private long duration;
    private int sportType;
    private int stepCount;
    private float distance;
    private float calories;
    private String rateValue; // 心率, 逗号分隔
    private boolean isSync;

    public BandSport() {
    }

    /**
     * Argument order matches the column order the DAO reads, from id at offset 0 to isSync at
     * offset 10; BandSportDao.readEntity calls this constructor.
     */
    public BandSport(Long id, String deviceType, String deviceId, long startTime, long duration, int sportType,
                     int stepCount, float distance, float calories, String rateValue, boolean isSync) {
        this.id = id;
        this.deviceType = deviceType;
        this.deviceId = deviceId;
        this.startTime = startTime;
        this.duration = duration;
        this.sportType = sportType;
        this.stepCount = stepCount;
        this.distance = distance;
        this.calories = calories;
        this.rateValue = rateValue;
        this.isSync = isSync;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getCalories() {
        return calories;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    public String getRateValue() {
        return rateValue;
    }

    public void setRateValue(String rateValue) {
        this.rateValue = rateValue;
    }

    /**
     * The accessor is named getIsSync, not isSync, and BandSportDao calls it by that name when
     * binding.
     */
    public boolean getIsSync() {
        return isSync;
    }

    public void setIsSync(boolean isSync) {
        this.isSync = isSync;
    }
}
