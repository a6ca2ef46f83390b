/*
 * Holds one exercise session for the band app and builds it from one of four sources: a stored
 * band record, a phone run with GPS points, a device sport entity, or explicit field values. Each
 * constructor fills a different subset of fields, so fields a source lacks keep their Java
 * defaults. Heart rates are kept twice, as the comma-joined mRateValue and the parsed mRateArrays.
 * getPointList turns the stored GPS points into Baidu map coordinates for drawing. compareTo sorts
 * sessions newest first by start time in whole seconds.
 */
package com.lanriren.band.cache;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.db.bean.BandSport;
import com.lanriren.band.db.bean.RunDisplay;
import com.lanriren.band.db.bean.RunLocation;
import com.lanriren.bandapi.sport.SportPlusEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SportPlusCache implements Comparable<SportPlusCache>, Serializable {

    public static final String TAG = "Jxr35";

    public Long mId;

    public int mSportType;

    public long mStartTime;

    public long mDuration;

    public float mDistance;

    public float mCalories;

    public double mSpeedAvg;

    public double mSpeedMax;

    public int mRateAvg;

    public int mRateMin;

    public int mRateMax;

    public double mElevation;

    public double mUphill;

    public double mDownhill;

    public int mStepRate;

    public int mSportCount;

    public String mDeviceId;

    public String mDeviceType;

    public boolean mIsSync;

    public boolean mHasGPS;

    /**
     * Only the RunDisplay and SportPlusEntity constructors add points here; getPointList reads
     * them in order.
     */
    public List<SportLocation> mSportLocations = new ArrayList<>(); //gps 点列表

    public int mStepCount;
    /**
     * Comma-separated heart-rate samples; mRateArrays below holds the same samples as floats once
     * a constructor has parsed or built them.
     */
    public String mRateValue;

    public int mLogo;
    public String mDate;

    public List<Float> mRateArrays = new ArrayList<>();

    public String mTitle;

    public boolean mTitleShow;

    public static final int EXPAND_NONE = 0; // 折叠


    public static final int EXPAND_MAIN = 1; //只展开主体部分, 无运动点图

    public static final int EXPAND_ALL = 2; //展示全部

    public SportPlusCache(){}

    /**
     * Starts folded; one of the EXPAND_* values above.
     */
    public int mExpandType = EXPAND_NONE;

    public SportPlusCache(BandSport band) {
        this.mId = band.getId();
        this.mStartTime = band.getStartTime();
        this.mDuration = band.getDuration();
        this.mCalories = band.getCalories();
        this.mDistance = band.getDistance();
        this.mSportType = band.getSportType();
        this.mStepCount = band.getStepCount();
        this.mDeviceId = band.getDeviceId();
        this.mDeviceType = band.getDeviceType();
        this.mIsSync = band.getIsSync();
        this.mRateValue = band.getRateValue();
        // Empty pieces are skipped and unparseable ones are printed and dropped, so "72,,80,x"
        // yields [72.0, 80.0].
        mRateArrays.clear();
        if (mRateValue != null) {
            String[] rates = mRateValue.split(",");
            for (String rate : rates) {
                try {
                    if (!TextUtils.isEmpty(rate))
                        mRateArrays.add(Float.valueOf(rate));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Band records carry no GPS track, so mSportLocations stays empty.
        this.mHasGPS = false;
    }

    public SportPlusCache(RunDisplay display) {
        this.mId = display.getId();
        this.mStartTime = display.getStartTime();
        this.mDuration = display.getDuration();
        this.mDistance = (float) display.getDistance();
        // Calories = distance × weight × 1.036 / 1000 with the weight in kg (stored in grams); e.g.
        // distance 5000 and weight "60000" give 310.8. Float.parseFloat throws if the stored
        // weight is not numeric.
        this.mCalories = (float) (convert(mDistance, Float.parseFloat(AppConfig.getWeight()) / 1000f) / 1000.0);
        this.mSportType = changeRunDisplayType(display.getType());
        // Phone runs have no device id and are tagged with the fixed type "phone".
        this.mDeviceId = "";
        this.mDeviceType = "phone";
        this.mIsSync = display.getIsSync();
        this.mHasGPS = true;

        this.mRateValue = "";
        mRateArrays.clear();

        List<RunLocation> locationList = display.getLocationList();
        if (locationList != null) {
            mSportLocations = new ArrayList<>();
            for (RunLocation location : locationList) {
                mSportLocations.add(new SportLocation(location));
            }
        }
    }

    public SportPlusCache(SportPlusEntity device) {
        this.mSportType = device.mSportType;
        // Multiplied by 1000 to match the scale that compareTo divides back out; the 1000L literal
        // makes the product a long.
        this.mStartTime = device.mStartTime * 1000L;
        this.mDuration = device.mDuration;
        this.mDistance = device.mDistance;
        this.mCalories = device.mCalories;
        // Device speeds and heights are whole hundredths, so 523 becomes 5.23.
        this.mSpeedAvg = device.mSpeedAvg / 100.0d;
        this.mSpeedMax = device.mSpeedMax / 100.0d;
        this.mRateAvg = device.mRateAvg;
        this.mRateMin = device.mRateMin;
        this.mRateMax = device.mRateMax;
        this.mElevation = device.mElevation / 100.0d;
        this.mUphill = device.mUphill / 100.0d;
        this.mDownhill = device.mDownhill / 100.0d;
        this.mStepRate = device.mStepRate;
        this.mSportCount = device.mSportCount;
        // GPS is assumed only for these sport types; the phone run types mapped by
        // changeRunDisplayType (14, 12, 13) are all in this set.
        this.mHasGPS = mSportType == 1 || mSportType == 2
                || mSportType == 3 || mSportType == 12
                || mSportType == 13 || mSportType == 14;
        this.mIsSync = false;
        if (device.mLocations != null) {
            for (com.lanriren.bandapi.sport.SportLocation location : device.mLocations) {
                mSportLocations.add(new SportLocation(location.mLongitude,
                        location.mLatitude, location.mRateReal, location.mSpeedReal / 100.0d));
            }
        }
        // Rebuilds both rate forms from the per-point rates and drops the trailing comma, so rates
        // 70 and 75 give "70,75" (as the numbers print). With no points, mRateValue stays null.
        if (mSportLocations != null && mSportLocations.size() > 0) {
            mRateArrays.clear();
            StringBuilder builder = new StringBuilder();
            for (SportLocation location : mSportLocations) {
                mRateArrays.add((float)location.mRateReal);
                builder.append(location.mRateReal);
                builder.append(",");
            }
            if (builder.length() > 0) {
                mRateValue = builder.substring(0, builder.length() - 1);
            }
        }
    }

    /**
     * Copies values as given; mHasGPS stays false, and mRateArrays and mSportLocations stay empty
     * even when rateValue is set.
     */
    public SportPlusCache(Long id, int sportType, long startTime, long duration, float distance,
            float calories, double speedAvg, double speedMax, int rateAvg, int rateMin,
            int rateMax, double elevation, double uphill, double downhill, int stepRate,
            int sportCount, String rateValue, boolean isSync, String deviceId, String deviceType) {
        mId = id;
        mSportType = sportType;
        mStartTime = startTime;
        mDuration = duration;
        mDistance = distance;
        mCalories = calories;
        mSpeedAvg = speedAvg;
        mSpeedMax = speedMax;
        mRateAvg = rateAvg;
        mRateMin = rateMin;
        mRateMax = rateMax;
        mElevation = elevation;
        mUphill = uphill;
        mDownhill = downhill;
        mStepRate = stepRate;
        mSportCount = sportCount;
        mRateValue = rateValue;
        mIsSync = isSync;
        mDeviceId = deviceId;
        mDeviceType = deviceType;

    }

    /**
     * Returns a new list in point order, empty when there are no points. Each point is treated as
     * raw GPS latitude/longitude and converted with the Baidu SDK converter.
     */
    public List<LatLng> getPointList() {
        List<LatLng> list = new ArrayList<>();
        if (mSportLocations != null) {
            for (SportLocation location : mSportLocations) {
                LatLng sourceLatLng = new LatLng(location.mLatitude, location.mLongitude);
                // A fresh converter is set up for each point, with the source type set before the
                // coordinate.
                CoordinateConverter converter = new CoordinateConverter();
                converter.from(CoordinateConverter.CoordType.GPS);
                converter.coord(sourceLatLng);
                LatLng desLatLng = converter.convert();
                list.add(desLatLng);
            }
        }
        return list;
    }

    @Override
    public String toString() {
        // If building the text throws, the exception message is returned in place of the
        // description.
        try {
            return "SportPlusCache{" +
                    "mId=" + mId +
                    ", mSportType=" + mSportType +
                    ", mStartTime=" + mStartTime +
                    ", mDuration=" + mDuration +
                    ", mDistance=" + mDistance +
                    ", mCalories=" + mCalories +
                    ", mSpeedAvg=" + mSpeedAvg +
                    ", mSpeedMax=" + mSpeedMax +
                    ", mRateAvg=" + mRateAvg +
                    ", mRateMin=" + mRateMin +
                    ", mRateMax=" + mRateMax +
                    ", mElevation=" + mElevation +
                    ", mUphill=" + mUphill +
                    ", mDownhill=" + mDownhill +
                    ", mStepRate=" + mStepRate +
                    ", mSportCount=" + mSportCount +
                    ", mDeviceId='" + mDeviceId + '\'' +
                    ", mDeviceType='" + mDeviceType + '\'' +
                    ", mIsSync=" + mIsSync +
                    ", mHasGPS=" + mHasGPS +
                    ", mSportLocations=" + mSportLocations +
                    ", mStepCount=" + mStepCount +
                    ", mRateValue='" + mRateValue + '\'' +
                    ", mLogo=" + mLogo +
                    ", mDate='" + mDate + '\'' +
                    ", mRateArrays=" + mRateArrays +
                    ", mTitle='" + mTitle + '\'' +
                    ", mTitleShow=" + mTitleShow +
                    ", mExpandType=" + mExpandType +
                    '}';
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    @Override
    public int compareTo(@NonNull SportPlusCache o) {
        // Reverses the comparison so that later sessions sort first: a start of 2000 s against
        // this one at 1000 s gives 1000, which puts this one after it. Starts within the same
        // second compare equal.
        return (int) (o.mStartTime / 1000L) - (int) (mStartTime / 1000L);
    }


    // Maps a phone run type to the device sport type
    private int changeRunDisplayType(int type) {
        // Types other than 1, 2 and 3 become 0.
        if (type == 1) return 14;
        if (type == 2) return 12;
        if (type == 3) return 13;
        return 0;
    }

    // Calories from distance and body weight
    private double convert(double distance, float weight) {
        // Distance × weight × 1.036, evaluated in double.
        return distance * weight * 1.036f;
    }
}
