/*
 * Drives the SQLite DAL classes directly, one test per table, in the patterns the app's sync,
 * upload and measurement code uses. Rows are matched on a natural key (time, date, start time or
 * point), so repeated saves update rows instead of adding them. Sync flags are read, then written
 * back to mark uploads. Range queries here come back newest first, while queryOrderAsc and run
 * points come back oldest first.
 */
package com.lanriren.band.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanriren.band.db.bean.BandSport;
import com.lanriren.band.db.bean.BloodOxygen;
import com.lanriren.band.db.bean.BloodPressure;
import com.lanriren.band.db.bean.Fatigue;
import com.lanriren.band.db.bean.HeartRate;
import com.lanriren.band.db.bean.RealRate;
import com.lanriren.band.db.bean.RunLocation;
import com.lanriren.band.db.bean.TimingHeartRate;
import com.lanriren.band.db.sqlitedal.BandSportDAL;
import com.lanriren.band.db.sqlitedal.BloodOxygenDAL;
import com.lanriren.band.db.sqlitedal.BloodPressureDAL;
import com.lanriren.band.db.sqlitedal.FatigueDAL;
import com.lanriren.band.db.sqlitedal.HeartRateDAL;
import com.lanriren.band.db.sqlitedal.RealRateDAL;
import com.lanriren.band.db.sqlitedal.RunLocationDAL;
import com.lanriren.band.db.sqlitedal.TimingHeartRateDAL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The store paths the jobs take, through BaseSQLiteDAL.initDatabase and the DALs as the app calls
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Every row shares the name and device id, so rows differ only in time, value and sync flag.
     */
    private static HeartRate rate(long time, int value, boolean sync) {
        return new HeartRate(null, "Hey_BAND", "AA:BB", time, value, sync);
    }

    /** Sync pages land without duplicates, uploads find the unsynced rows and mark them synced. */
    @Test
    public void heartRatesSyncUploadAndRange() {
        HeartRateDAL dal = new HeartRateDAL();
        // two server pages that overlap on time 2000, as the sync presenter saves them
        dal.insertOrUpdateAll(Arrays.asList(rate(1000, 60, true), rate(2000, 61, true)));
        // Time 2000 appears in both pages. The second page's 70 replaces 61 in place, leaving 4
        // rows for times 1000 to 4000.
        dal.insertOrUpdateAll(Arrays.asList(rate(2000, 70, true), rate(3000, 80, true)));
        dal.insertOrUpdate(rate(4000, 90, false)); // a measurement
        assertEquals(4, dal.getCount());
        assertEquals(70, dal.query(2000).getValue());

        // query(boolean) filters on the sync flag. Only the measurement at 4000 is unsynced.
        List<HeartRate> unsynced = dal.query(false);
        assertEquals(1, unsynced.size());
        for (HeartRate r : unsynced) r.setIsSync(true);
        // Writing the same rows back with the flag set updates them by time rather than adding
        // copies.
        dal.insertOrUpdateAll(unsynced);
        assertTrue(dal.query(false).isEmpty());
        assertEquals(4, dal.query(true).size());

        // Both bounds are inclusive, so 2000 and 3000 both match, newest first.
        List<HeartRate> range = dal.query(2000, 3000);
        assertEquals(2, range.size());
        assertEquals(3000, range.get(0).getTime());
        assertEquals(2000, dal.queryOrderAsc(2000, 3000).get(0).getTime());
        assertEquals(4000, dal.queryLatest().getTime());
        // The average is an integer: (60 + 70 + 80 + 90) / 4 = 300 / 4 = 75.
        assertEquals((60 + 70 + 80 + 90) / 4, dal.getAvgHr());
    }

    /** Each health kind keeps its columns through its DAO; pressure is stored systolic first. */
    @Test
    public void oxygenFatigueAndPressureKeepTheirValues() {
        BloodOxygenDAL oxygenDAL = new BloodOxygenDAL();
        // The oxygen value is a float and keeps its fraction, 97.5.
        oxygenDAL.insertOrUpdate(new BloodOxygen(null, "Hey_BAND", "AA:BB", 1000, 97.5f, false));
        BloodOxygen oxygen = oxygenDAL.query(1000);
        assertEquals(97.5f, oxygen.getValue(), 0f);
        assertEquals("AA:BB", oxygen.getDeviceId());
        assertEquals(1, oxygenDAL.query(false).size());

        FatigueDAL fatigueDAL = new FatigueDAL();
        fatigueDAL.insertOrUpdateAll(Arrays.asList(new Fatigue(null, "Hey_BAND", "AA:BB", 1000, 40, true),
                new Fatigue(null, "Hey_BAND", "AA:BB", 5000, 85, false)));
        // The latest row is chosen by time (5000, value 85), not by insertion order.
        assertEquals(85, fatigueDAL.queryLatest().getValue());
        // The range 0 to 1000 includes the row at exactly 1000.
        assertEquals(1, fatigueDAL.query(0, 1000).size());
        assertEquals(1, fatigueDAL.query(true).size());

        BloodPressureDAL pressureDAL = new BloodPressureDAL();
        // constructor order: dbp before sbp; 120/80 given swapped is stored as 120/80
        pressureDAL.insertOrUpdateAll(Arrays.asList(new BloodPressure(null, "Hey_BAND", "AA:BB", 1000, 80, 120, false),
                new BloodPressure(null, "Hey_BAND", "AA:BB", 2000, 130, 85, false)));
        // Whichever order the two values are given in, the larger comes back as sbp: 80, 120 reads
        // as 120/80, and 130, 85 reads as 130/85.
        BloodPressure first = pressureDAL.query(1000);
        assertEquals(120, first.getSbp(), 0);
        assertEquals(80, first.getDbp(), 0);
        BloodPressure second = pressureDAL.query(2000);
        assertEquals(130, second.getSbp(), 0);
        assertEquals(85, second.getDbp(), 0);
        assertEquals(2, pressureDAL.query(false).size());
        // The newest time in the range comes first.
        assertEquals(2000, pressureDAL.query(0, 5000).get(0).getTime());
    }

    /** A day's timing heart rate merges new indexes into the stored values. */
    @Test
    public void timingHeartRateMergesADay() {
        TimingHeartRateDAL dal = new TimingHeartRateDAL();
        dal.insertOrUpdate(new TimingHeartRate(null, "2019-03-01", "0,1,2", "60,61,62", "AA:BB", "Hey_BAND", 5, 0, false));
        // A second save for the same date updates that day's single row. Its values become
        // "60,71,72" and its sync flag true.
        dal.insertOrUpdate(new TimingHeartRate(null, "2019-03-01", "1,2", "60,71,72", "AA:BB", "Hey_BAND", 5, 0, true));
        TimingHeartRate day = dal.query("2019-03-01");
        assertEquals("60,71,72", day.getValues());
        assertTrue(day.isSync());
        assertEquals(1, dal.getCount());
        assertTrue(dal.query(false).isEmpty());
        // The date range query includes the stored day.
        assertEquals(1, dal.query("2019-02-01", "2019-03-31").size());
    }

    /** A real-time measurement is saved, uploaded as the newest unsynced one and marked synced. */
    @Test
    public void realRateSaveAndMarkSynced() {
        RealRateDAL dal = new RealRateDAL();
        RealRate older = new RealRate();
        older.setStartTime(1000);
        older.setValueString("70,71");
        // insertOrUpdate fills in the id of the object passed, which the id comparison below
        // relies on.
        dal.insertOrUpdate(older);
        RealRate rate = new RealRate();
        rate.setStartTime(5000);
        rate.setEndTime(9000);
        rate.setTimeString("5000,6000");
        rate.setValueString("72,75");
        dal.insertOrUpdate(rate);
        assertTrue(rate.getId() > older.getId());

        List<RealRate> unsynced = dal.query(false);
        assertEquals(2, unsynced.size());
        // The unsynced list starts with the newer measurement, the one starting at 5000.
        RealRate newest = unsynced.get(0);
        assertEquals("72,75", newest.getValueString());
        newest.setIsSync(true);
        // Saving it with the flag set updates its row, leaving only the older one unsynced.
        dal.insertOrUpdate(newest);
        assertEquals(1, dal.query(false).size());
        // The end time survives the update.
        assertEquals(9000, dal.query(true).get(0).getEndTime());
    }

    /** A run's points are saved each second without duplicates and read back in order. */
    @Test
    public void runLocationsSavedOncePerPoint() {
        RunLocationDAL dal = new RunLocationDAL();
        RunLocation a = new RunLocation(null, 7, 30.5, 114.3, 2.5, 5f, 2000);
        RunLocation b = new RunLocation(null, 7, 30.6, 114.4, -888.0, 35f, 1000);
        dal.insertOrUpdateAll(Arrays.asList(a, b));
        // Saving the same two points again adds no rows, as when a run is saved every second.
        dal.insertOrUpdateAll(Arrays.asList(a, b));
        List<RunLocation> points = dal.query(7);
        assertEquals(2, points.size());
        // Points come back ordered by split time, so b at 1000 comes first although it was given
        // second. Its speed of -888.0 is stored as given.
        assertEquals(1000, points.get(0).getSplitTime());
        assertEquals(-888.0, points.get(0).getSpeed(), 0);
        // Points are selected by the run id passed, so run 8 has none.
        assertTrue(dal.query(8).isEmpty());
    }

    /** A band sport is matched by start time; the newest one is the latest. */
    @Test
    public void bandSportInsertOrUpdate() {
        BandSportDAL dal = new BandSportDAL();
        // An empty table gives null, not an exception.
        assertNull(dal.queryLatest());
        dal.insertOrUpdate(new BandSport(null, "Hey_BAND", "AA:BB", 1000, 600, 1, 800, 500f, 30f, "80,82", false));
        // This has the same start time 1000, so it replaces the first row: duration 900, rate
        // "80,82,85", synced.
        dal.insertOrUpdate(new BandSport(null, "Hey_BAND", "AA:BB", 1000, 900, 1, 900, 700f, 40f, "80,82,85", true));
        // Start time 500 makes a new row.
        dal.insertOrUpdate(new BandSport(null, "Hey_BAND", "AA:BB", 500, 60, 2, 0, 0f, 5f, "", false));
        assertEquals(2, dal.getCount());
        // The latest is the row starting at 1000, although the 500 row was saved after it.
        BandSport latest = dal.queryLatest();
        assertNotNull(latest);
        assertEquals(900, latest.getDuration());
        assertEquals("80,82,85", latest.getRateValue());
        // Only the 500 row is still unsynced.
        assertEquals(1, dal.query(false).size());
    }
}
