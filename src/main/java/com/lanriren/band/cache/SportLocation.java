package com.lanriren.band.cache;

import com.lanriren.band.db.bean.RunLocation;

import java.io.Serializable;

/**
 * 运动轨迹点: 经纬度, 心率, 速度
 */
public class SportLocation implements Serializable {

    public double mLongitude;
    public double mLatitude;
    public int mRateReal;
    public double mSpeed;

    public SportLocation(double longitude, double latitude, int rateReal, double speed) {
        mLongitude = longitude;
        mLatitude = latitude;
        mRateReal = rateReal;
        mSpeed = speed;
    }

    /** A phone run's point; the phone measures no heart rate. */
    public SportLocation(RunLocation location) {
        this(location.getLongitude(), location.getLatitude(), 0, location.getSpeed());
    }
}
