/*
 * Public fields set directly by ReadSportPlusRsp.onBody. Distance and calories are floats even
 * though the parser assigns whole numbers, and mLocations gets a new list for each record.
 */
package com.lanriren.bandapi.sport;

import java.util.List;

/**
 * 手环的一条运动记录。开始时间为秒；速度、海拔、上坡、下坡为实际值×100。
 */
public class SportPlusEntity {

    public int mSportType;
    public long mStartTime;
    public long mDuration;
    public float mDistance;
    public float mCalories;
    public int mSpeedAvg;
    public int mSpeedMax;
    public int mRateAvg;
    public int mRateMin;
    public int mRateMax;
    public int mElevation;
    public int mUphill;
    public int mDownhill;
    public int mStepRate;
    public int mSportCount;
    public List<SportLocation> mLocations;
}
