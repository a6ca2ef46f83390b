/*
 * Builds SportPlusCache items from each of its three sources, then checks their unit conversions
 * and their sort order.
 */
package com.lanriren.band.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanriren.band.db.bean.BandSport;
import com.lanriren.band.db.bean.RunDisplay;
import com.lanriren.bandapi.sport.SportLocation;
import com.lanriren.bandapi.sport.SportPlusEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The sport list's items from the band's records, the phone's runs and the device's sports: their
 * units, and their order, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class SportPlusCacheTest {

    @Test
    public void unitsOfEachSource() {

        // A device record holds seconds and hundredths. So 1700000000 s becomes 1700000000000 ms,
        // 1234 becomes 12.34, 5050 becomes 50.5, and a point's 250 becomes 2.5.
        SportPlusEntity device = new SportPlusEntity();
        device.mSportType = 2;
        device.mStartTime = 1700000000L; // seconds
        device.mSpeedAvg = 1234;
        device.mElevation = 5050;
        SportLocation point = new SportLocation();
        point.mRateReal = 80;
        point.mSpeedReal = 250;
        SportLocation point2 = new SportLocation();
        point2.mRateReal = 82;
        device.mLocations = Arrays.asList(point, point2);
        SportPlusCache fromDevice = new SportPlusCache(device);
        assertEquals(1700000000000L, fromDevice.mStartTime);
        assertEquals(12.34, fromDevice.mSpeedAvg, 1e-9);
        assertEquals(50.5, fromDevice.mElevation, 1e-9);
        assertEquals(2.5, fromDevice.mSportLocations.get(0).mSpeed, 1e-9);
        // The rate text joins the points' mRateReal values in point order, and the record counts
        // as having GPS.
        assertEquals("80,82", fromDevice.mRateValue);
        assertTrue(fromDevice.mHasGPS);

        // a run of 5 km by the default 60 kg user (weight kept in grams)
        RunDisplay run = new RunDisplay();
        run.setType(2);
        run.setDistance(5000);
        SportPlusCache fromPhone = new SportPlusCache(run);
        // 310.8 is the expected value for 5000 m by the default 60 kg user. The 0.01 tolerance
        // allows for rounding.
        assertEquals(310.8, fromPhone.mCalories, 0.01);
        // A phone run of type 2 is listed as sport type 12, with device type "phone".
        assertEquals(12, fromPhone.mSportType);
        assertEquals("phone", fromPhone.mDeviceType);

        // The band's rate text "90,,x,95" keeps only the entries that parse as numbers: 90 and 95.
        SportPlusCache fromBand = new SportPlusCache(new BandSport(1L, "Hey_BAND", "C4", 0, 60, 5, 100, 80f, 4f,
                "90,,x,95", false));
        assertEquals(Arrays.asList(90f, 95f), fromBand.mRateArrays);
        assertFalse(fromBand.mHasGPS);
    }

    @Test
    public void newestFirst() {
        List<SportPlusCache> list = new ArrayList<>();
        // The start times 2000, 9000 and 5000 s are stored in milliseconds. Sorting puts 9000000
        // first, so the natural order is by start time, newest first.
        for (long start : new long[]{2000, 9000, 5000}) {
            SportPlusCache cache = new SportPlusCache();
            cache.mStartTime = start * 1000;
            list.add(cache);
        }
        Collections.sort(list);
        assertEquals(9000000L, list.get(0).mStartTime);
        assertEquals(5000000L, list.get(1).mStartTime);
        assertEquals(2000000L, list.get(2).mStartTime);
    }
}
