/*
 * Carries to subscribers whether any sport data exists.
 */
package com.lanriren.band.event;

/**
 * 是否有运动数据
 */
public class SportDataEvent {

    public boolean hasSport;

    public SportDataEvent(boolean hasSport) {
        this.hasSport = hasSport;
    }
}
