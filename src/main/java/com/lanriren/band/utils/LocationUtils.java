/*
 * Adds up the straight-line distances between successive points of a run track.
 */
package com.lanriren.band.utils;

import android.location.Location;

import com.lanriren.band.db.bean.RunDisplay;
import com.lanriren.band.db.bean.RunLocation;

import java.util.List;

/**
 * 轨迹距离
 */
public class LocationUtils {

    /** Metres along the run's points in order. */
    public static double getDistance(RunDisplay display) {
        List<RunLocation> points = display.getLocationList();
        double distance = 0;
        float[] result = new float[1];
        // Starting at 1 pairs each point with the one before it; an empty list or a single point
        // gives 0.
        for (int i = 1; i < points.size(); i++) {
            RunLocation a = points.get(i - 1);
            RunLocation b = points.get(i);
            // distanceBetween writes metres into result[0], and the same array is reused for every
            // pair.
            Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), result);
            distance += result[0];
        }
        return distance;
    }
}
