/*
 * Plain holder filled by ReadSportPlusRsp, with coordinates already divided into degrees.
 */
package com.lanriren.bandapi.sport;

/**
 * 手环运动记录中的一个 GPS 点：经纬度、实时心率、实时速度（×100）
 */
public class SportLocation {

    public double mLongitude;
    public double mLatitude;
    public int mRateReal;
    public int mSpeedReal;
}
