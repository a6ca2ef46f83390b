/*
 * Plain record for one blood-pressure reading: time, sbp, dbp, device type and id, and a sync
 * flag. Equality and hash code depend only on time. Two readings taken at the same time therefore
 * count as equal in sets and maps, whatever their values or device.
 */
package com.lanriren.band.db.bean;

/**
 * 血压实体类
 *
 */

public class BloodPressure {
    private Long id;

    private long time;

    private double sbp;

    private double dbp;

    /**
     * 设备类型
     */
    private String deiveType;

    /**
     * 设备ID
     */
    private String deviceId;

    private boolean isSync;

    public BloodPressure() {
    }

    public BloodPressure(Long id) {
        this.id = id;
    }

    /**
     * The argument order puts dbp before sbp. Each is stored into the field of the same name, so
     * nothing catches two values swapped at a call site.
     */
    public BloodPressure(Long id, String deiveType, String deviceId, long time, double dbp,double sbp, boolean isSync) {
        this.id = id;
        this.deiveType = deiveType;
        this.deviceId = deviceId;
        this.time = time;
        this.sbp = sbp;
        this.dbp = dbp;
        this.isSync = isSync;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDeiveType() {
        return this.deiveType;
    }

    public void setDeiveType(String deiveType) {
        this.deiveType = deiveType;
    }

    public String getDeviceId() {
        return this.deviceId;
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

    public double getDbp() {
        return dbp;
    }

    public void setDbp(double dbp) {
        this.dbp = dbp;
    }

    public double getSbp() {
        return sbp;
    }

    public void setSbp(double sbp) {
        this.sbp = sbp;
    }

    public boolean getIsSync() {
        return this.isSync;
    }

    public void setIsSync(boolean isSync) {
        this.isSync = isSync;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        BloodPressure other = (BloodPressure) obj;
        // Both branches come down to this.time == other.time, so a reading at time 0 equals only
        // another reading at time 0.
        if (this.getTime() == 0) {
            if (other.getTime() != 0) return false;
        } else if (this.getTime() != other.getTime()) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit time into an int by XORing its high and low halves, which agrees with
        // equals because both use only time. For example, time 1 gives 1, and time 2^32 also gives
        // 1.
        return (int) (time ^ (time >>> 32));
    }

    @Override
    public String toString() {
        return "BloodPressure{" +
                "id=" + id +
                ", time=" + time +
                ", sbp=" + sbp +
                ", dbp=" + dbp +
                ", deiveType='" + deiveType + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", isSync=" + isSync +
                '}';
    }
}
