/*
 * Holds one heart rate reading: an integer value taken at a time by a device, with a flag for
 * whether it has been synced. Its fields and accessors match Fatigue's one for one.
 */
package com.lanriren.band.db.bean;

/**
 * 心率实体类
 */
public class HeartRate {

    private Long id;

    private String deiveType;

    private String deviceId;

    private long time;

    private int value;

    /**
     * isSync starts false under both the no-argument and the key-only constructor.
     */
    private boolean isSync;

    public HeartRate() {
    }

    public HeartRate(Long id) {
        this.id = id;
    }

    /**
     * Fills every field in declaration order; the no-argument and key-only forms leave the rest at
     * their defaults.
     */
    public HeartRate(Long id, String deiveType, String deviceId, long time, int value, boolean isSync) {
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

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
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
        // The text omits deiveType.
        return "HeartRate{id=" + id + ", time=" + time + ", value=" + value + ", deviceId='" + deviceId + "', isSync=" + isSync + '}';
    }
}
