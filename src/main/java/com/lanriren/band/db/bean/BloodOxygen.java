/*
 * Holds one blood oxygen reading as a plain entity that BloodOxygenDao maps to the BLOOD_OXYGEN
 * table, with the value kept as a float. id is null until insert, when the DAO sets it from the
 * new row id.
 */
package com.lanriren.band.db.bean;

/**
 * 血氧实体类
 */
public class BloodOxygen {

    private Long id;

    private String deiveType;

    private String deviceId;

    private long time;

    private float value;

    private boolean isSync;

    public BloodOxygen() {
    }

    /**
     * Key-only constructor; the other fields keep their defaults of null, 0 and false.
     */
    public BloodOxygen(Long id) {
        this.id = id;
    }

    /**
     * Parameter order follows the table's columns, offsets 0 to 5, as BloodOxygenDao.readEntity
     * passes them.
     */
    public BloodOxygen(Long id, String deiveType, String deviceId, long time, float value, boolean isSync) {
        this.id = id;
        this.deiveType = deiveType;
        this.deviceId = deviceId;
        this.time = time;
        this.value = value;
        this.isSync = isSync;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDeiveType() {
        return deiveType;
    }

    public void setDeiveType(String deiveType) {
        this.deiveType = deiveType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public boolean getIsSync() {
        return isSync;
    }

    public void setIsSync(boolean isSync) {
        this.isSync = isSync;
    }

    @Override
    public String toString() {
        return "BloodOxygen{id=" + id + ", time=" + time + ", value=" + value + ", deviceId='" + deviceId + "', isSync=" + isSync + '}';
    }
}
