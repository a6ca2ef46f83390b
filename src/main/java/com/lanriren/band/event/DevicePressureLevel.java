package com.lanriren.band.event;

/**
 * 手环的血压能力: 0 血压, -1 只有血氧, -2 都没有 (DeviceFeatures.getBloodLevel)
 */
public class DevicePressureLevel {

    public int level;

    public DevicePressureLevel(int level) {
        this.level = level;
    }
}
