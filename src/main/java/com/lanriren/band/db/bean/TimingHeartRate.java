/*
 * Stores one day of timed heart rates for one device as text, with date naming the day and indexs
 * and values holding the readings. interval, updateTime and the sync flag sit beside them.
 */
package com.lanriren.band.db.bean;

/**
 * 一天的定时心率: indexs 是时间序号, values 是对应的心率, 都以逗号分隔
 */
public class TimingHeartRate {

    private Long id;
    private String date;
    /**
     * Both lists must keep the same length and order for an index to find its value; this class
     * does not check that.
     */
    private String indexs;
    private String values;
    private String deviceId;
    private String deviceType;
    private int interval;
    private long updateTime;
    private boolean isSync;

    public TimingHeartRate() {
    }

    /**
     * Sets all nine fields in declaration order.
     */
    public TimingHeartRate(Long id, String date, String indexs, String values, String deviceId, String deviceType,
                           int interval, long updateTime, boolean isSync) {
        this.id = id;
        this.date = date;
        this.indexs = indexs;
        this.values = values;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.interval = interval;
        this.updateTime = updateTime;
        this.isSync = isSync;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getIndexs() {
        return indexs;
    }

    public void setIndexs(String indexs) {
        this.indexs = indexs;
    }

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Unlike the other entities here, the flag's accessors are isSync and setSync, not getIsSync
     * and setIsSync, so callers must use these names.
     */
    public boolean isSync() {
        return isSync;
    }

    public void setSync(boolean isSync) {
        this.isSync = isSync;
    }
}
