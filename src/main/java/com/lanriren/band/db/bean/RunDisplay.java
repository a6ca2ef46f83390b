/*
 * Holds one exercise session: ids, start time, duration, distance, sync flag, state, type, the
 * RunLocation track, and the itemType and expand flag used by a list display. getPointList turns
 * each stored point into a LatLng converted from GPS coordinates with the Baidu map
 * CoordinateConverter. getSpeedArray collects each point's speed in order. cloneDeep builds a new
 * session that shares the same point objects.
 */
package com.lanriren.band.db.bean;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * 跑步实体
 *
 */
public class RunDisplay {

    public static int START = 0; //开始
    public static int RUNNING = 1; //进行中
    public static int STOP = 2; //结束
    public static int PAUSE = 3; //暂停

    public static int VIEW_SECTION = 0; //列表子的类型
    public static int VIEW_ITEM = 1; //列表子的类型

    private long id;                    // 主键ID
    private long remoteId;             // 服务端ID
    private long startTime;             // 跑步开始时间
    private long duration; //持续的时间
    private double distance;            // 跑步总距离
    private boolean isSync = false;     // 是否已同步

    /**
     * A new session starts in the START state, as a VIEW_SECTION item, expanded and not synced.
     */
    private int state = START;     // 跑步状态: 开始 暂停 结束
    private int type;    // 运动的类型：跑步、走路、骑车

    private List<RunLocation> locationList = new ArrayList<>(); // 跑步轨迹点

    private int itemType = VIEW_SECTION; // 列表子的类型：正常

    private boolean isExpand = true; // 是否展开

    public RunDisplay() {
        super();
    }

    public RunDisplay(long id, long startTime, long duration,
                      double distance, boolean isSync, int state, int type) {
        super();
        this.id = id;
        this.startTime = startTime;
        this.duration = duration;
        this.distance = distance;
        this.isSync = isSync;
        this.state = state;
        this.type = type;
    }

    public boolean getIsSync() {
        return isSync;
    }

    public void setIsSync(boolean isSync) {
        this.isSync = isSync;
    }

    /**
     * A null argument empties the current list rather than storing null, so locationList stays
     * non-null. A non-null list is kept by reference, so later changes to that list show up here.
     */
    public void setLocationList(List<RunLocation> locationList) {
        if (locationList != null) {
            this.locationList = locationList;
        } else {
            this.locationList.clear();
        }

    }

    public List<RunLocation> getLocationList() {
        return this.locationList;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public List<LatLng> getPointList() {
        List<LatLng> trackPoints = new ArrayList<LatLng>();
        if (locationList != null) {
            LatLng desLatLng = null;
            for (RunLocation p : locationList) {
                LatLng sourceLatLng = new LatLng(p.getLatitude(),
                        p.getLongitude());
                // A fresh converter is set up for each point with GPS as its source type. The
                // output list holds one converted LatLng per stored point, in the same order.
                CoordinateConverter converter = new CoordinateConverter();
                converter.from(CoordinateConverter.CoordType.GPS);
                converter.coord(sourceLatLng);
                desLatLng = converter.convert();
                trackPoints.add(desLatLng);
            }
        }
        return trackPoints;
    }

    public Double[] getSpeedArray() {
        Double[] speedArray = null;
        if (locationList != null) {
            // The array has one slot per point, filled in list order. For example, three points
            // with speeds 1.2, 0 and 2.5 give {1.2, 0, 2.5}, and an empty list gives an empty
            // array.
            speedArray = new Double[locationList.size()];
            int i = 0;
            for (RunLocation p : locationList) {
                speedArray[i++] = p.getSpeed();

            }
        }
        return speedArray;
    }

    /**
     * Copies id, type, state, start time, duration and distance, and puts the same RunLocation
     * objects into a new list. remoteId, isSync, itemType and the expand flag are not copied; they
     * keep the no-argument constructor's defaults.
     */
    public static RunDisplay cloneDeep(RunDisplay runDisplay) {
        RunDisplay clone = new RunDisplay();
        clone.setId(runDisplay.getId());
        clone.setType(runDisplay.getType());
        clone.setState(runDisplay.getState());
        clone.setStartTime(runDisplay.getStartTime());
        clone.setDuration(runDisplay.getDuration());
        clone.setDistance(runDisplay.getDistance());
        List<RunLocation> locationList = new ArrayList<RunLocation>();
        for (RunLocation p : runDisplay.getLocationList()) {
            locationList.add(p);
        }
        clone.setLocationList(locationList);
        return clone;
    }

    public void addLocation(RunLocation runLocation) {
        this.locationList.add(runLocation);
    }

    public long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public boolean getExpandState() {
        return isExpand;
    }

    public void setExpandState(boolean isExpand) {
        this.isExpand = isExpand;
    }

}
