/*
 * Plain mutable holder for one blood pressure reading from the band.
 */
package com.lanriren.bandapi.entity;

/**
 * 手环测得的一次血压，time 为秒
 */
public class BlePressure {

    public long time;
    public int sbp;
    public int dbp;
}
