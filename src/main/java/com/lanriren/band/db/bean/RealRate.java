/*
 * Holds one heart-rate record: the device type and id, a start and end time, the readings kept as
 * a time string and a value string, a delete flag, an update time and a sync flag. It has only
 * accessors, a toString and three constructors. It implements Serializable without a
 * serialVersionUID, and it keeps Object's identity-based equals and hashCode.
 */
package com.lanriren.band.db.bean;

import java.io.Serializable;

/**
 * 心率详细数据实体类
 *
 */
public class RealRate implements Serializable{

    /**
     * The id is a primitive long, so an unset id reads as 0, not null.
     */
    private long id;
    /**
     * 设备类型
     */
    private String deiveType;
    /**
     * 设备ID
     */
    private String deviceId;
    /**
     * 开始时间
     */
    private long startTime;
    /**
     * 终止时间
     */
    private long endTime;
    /**
     * 时间字符串
     */
    private String timeString;
    /**
     * 值字符串
     */
    private String valueString;
    /**
     * 删除标志
     */
    private boolean isDeleted;

    /**
     * 上次更新时间
     */
    private long updateTime;
    /**
     * 是否是同步数据
     */
    private boolean isSync;

    /**
     * The getters keep the is prefix of the field name, e.g. getIsSync.
     */
    public boolean getIsSync(){
        return this.isSync;
    }

    public void setIsSync(boolean isSync){
        this.isSync = isSync;
    }
    /**
     * The updateTime is set on its own; nothing here ties it to startTime or endTime.
     */
    public long getUpdateTime() {
        return updateTime;
    }
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
    /**
     * Deletion is recorded only as this flag; nothing in this class acts on it.
     */
    public boolean getIsDeleted(){
        return this.isDeleted;
    }
    public void setIsDeleted(boolean isDeleted){
        this.isDeleted = isDeleted;
    }
    /**
     * The value and time strings are stored exactly as given. Nothing here parses them or checks
     * that they line up with each other.
     */
    public String getValueString() {
        return valueString;
    }
    public void setValueString(String valueString) {
        this.valueString = valueString;
    }
    public String getTimeString() {
        return timeString;
    }
    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }
    /**
     * Nothing checks that endTime is at or after startTime.
     */
    public long getEndTime() {
        return endTime;
    }
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
    public long getStartTime() {
        return startTime;
    }
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    public String getDeviceId() {
        return deviceId;
    }
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    public String getDeiveType() {
        return deiveType;
    }
    public void setDeiveType(String deiveType) {
        this.deiveType = deiveType;
    }
    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Prints every field, including both strings in full, so long readings give long output.
     */
    @Override
    public String toString() {
        return "RealRate{" +
                "id=" + id +
                ", deiveType='" + deiveType + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", timeString='" + timeString + '\'' +
                ", valueString='" + valueString + '\'' +
                ", isDeleted=" + isDeleted +
                ", updateTime=" + updateTime +
                ", isSync=" + isSync +
                '}';
    }

    /**
     * Parameters follow field order. Swapping startTime and endTime, or timeString and
     * valueString, compiles without complaint, so callers must match this order.
     */
    public RealRate(long id, String deiveType, String deviceId, long startTime, long endTime, String timeString, String valueString, boolean isDeleted, long updateTime, boolean isSync) {
        this.id = id;
        this.deiveType = deiveType;
        this.deviceId = deviceId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.timeString = timeString;
        this.valueString = valueString;
        this.isDeleted = isDeleted;
        this.updateTime = updateTime;
        this.isSync = isSync;
    }

    /**
     * With this constructor the strings stay null and the numbers and flags stay zero or false.
     */
    public RealRate() {

    }

    /**
     * Only id is set; every other field keeps its default.
     */
    public RealRate(long id) {
        this.id = id;
    }

}
