/*
 * Carries whether the timed heart-rate page has data to show.
 */
package com.lanriren.band.event;

/**
 * 定时心率页是否有数据
 */
public class HasHeartRateDataEvent {

    public boolean hasData;

    public HasHeartRateDataEvent(boolean hasData) {
        this.hasData = hasData;
    }
}
