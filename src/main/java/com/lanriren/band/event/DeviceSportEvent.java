/*
 * Carries whether the band supports sport to the pages that read isT95.
 */
package com.lanriren.band.event;

/**
 * 手环是否支持运动 (sport-plus); isT95 是旧版本页面读的名字
 */
public class DeviceSportEvent {

    public boolean isT95;

    public DeviceSportEvent(boolean isT95) {
        this.isT95 = isT95;
    }
}
