/*
 * Saves a run the way a running session would: first the RunDisplay row, to get its id, then each
 * second a deep clone of the run with its points. Resuming reads the latest run back with its
 * points. A stopped run followed by a new one shows that ids are given in order and that points
 * belong to their own run.
 */
package com.lanriren.band.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanriren.band.db.bean.RunDisplay;
import com.lanriren.band.db.bean.RunLocation;
import com.lanriren.band.db.sqlitedal.RunDisplayDAL;
import com.lanriren.band.db.sqlitedal.RunLocationDAL;
import com.lanriren.band.utils.LocationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A run saved each second as RunningService does, resumed with its points, then a new run. */
@RunWith(RobolectricTestRunner.class)
public class RunStoreTest {

    /**
     * Builds a point tied to the given run id, with a fixed speed of 2.0.
     */
    private static RunLocation point(long id, double lat, double lng, long time) {
        RunLocation l = new RunLocation();
        l.setDisplayId(id);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setSplitTime(time);
        l.setSpeed(2.0);
        return l;
    }

    @Test
    public void runSavedResumedAndReplaced() {
        RunDisplayDAL runs = new RunDisplayDAL();
        RunLocationDAL points = new RunLocationDAL();
        assertNull(runs.queryLatest());
        RunDisplay run = new RunDisplay();
        run.setState(RunDisplay.RUNNING);
        run.setStartTime(1000);
        // The insert gives the run its id, which the points need before they are made.
        runs.insertOrUpdate(run);
        assertTrue(run.getId() > 0);
        run.addLocation(point(run.getId(), 30.0, 114.0, 2000));
        run.addLocation(point(run.getId(), 30.001, 114.0, 3000));
        // Two one-second saves of the same run. Each clone keeps the run's id, so the row and its
        // two points are updated, not duplicated.
        for (int second = 0; second < 2; second++) {
            RunDisplay clone = RunDisplay.cloneDeep(run);
            clone.setDuration(second);
            runs.insertOrUpdate(clone);
            points.insertOrUpdateAll(clone.getLocationList());
        }
        RunDisplay resumed = runs.queryLatest();
        assertEquals(run.getId(), resumed.getId());
        // The last save wins, so the duration is 1.
        assertEquals(1, resumed.getDuration());
        assertEquals(2, resumed.getLocationList().size());
        // The two points differ by 0.001 degree of latitude, about 111 m, checked to within 1 m.
        assertEquals(111, LocationUtils.getDistance(resumed), 1);

        resumed.setState(RunDisplay.STOP);
        runs.insertOrUpdate(resumed);
        RunDisplay next = new RunDisplay();
        next.setStartTime(9000);
        runs.insertOrUpdate(next);
        // Ids are given in order, so the new run's id is one past the first run's.
        assertEquals(run.getId() + 1, next.getId());
        // The latest run is now the new one, which has no points of its own.
        assertTrue(runs.queryLatest().getLocationList().isEmpty());
    }
}
