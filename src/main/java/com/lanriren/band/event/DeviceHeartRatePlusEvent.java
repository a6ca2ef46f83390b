/*
 * Carries whether the band supports timed heart rate; the constructor copies the one flag into
 * both fields, so they match.
 */
package com.lanriren.band.event;

/**
 * 手环是否支持定时心率 (heart-rate-plus); isT80 是旧版本页面读的同一个值
 */
public class DeviceHeartRatePlusEvent {

    public boolean isSupportHeartRatePlus;
    public boolean isT80;

    public DeviceHeartRatePlusEvent(boolean isSupportHeartRatePlus) {
        this.isSupportHeartRatePlus = isSupportHeartRatePlus;
        this.isT80 = isSupportHeartRatePlus;
    }
}
