/*
 * Holds one point of a run track, with its position, speed, accuracy and split time, tied to its
 * run through displayId. It is a plain entity and carries no logic of its own.
 */
package com.lanriren.band.db.bean;

/**
 * 跑步轨迹点, displayId 是所属 RunDisplay 的 id
 */
public class RunLocation {

    private Long id;
    /**
     * Unlike id this is a primitive long, so it is never null and reads 0 until it is set.
     */
    private long displayId;
    private double latitude;
    private double longitude;
    private double speed;       // -888: 精度过低
    /**
     * Kept as a float, while latitude, longitude and speed are doubles.
     */
    private float accuracy;
    /**
     * splitTime is stored as given; nothing here derives it from the other fields.
     */
    private long splitTime;

    public RunLocation() {
    }

    /**
     * Takes every field in declaration order, id first.
     */
    public RunLocation(Long id, long displayId, double latitude, double longitude, double speed, float accuracy, long splitTime) {
        this.id = id;
        this.displayId = displayId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.accuracy = accuracy;
        this.splitTime = splitTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getDisplayId() {
        return displayId;
    }

    public void setDisplayId(long displayId) {
        this.displayId = displayId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public long getSplitTime() {
        return splitTime;
    }

    public void setSplitTime(long splitTime) {
        this.splitTime = splitTime;
    }
}
