/*
 * Checks HeyHealthUploadPresenter.upload() against the server peer while heart-rate uploads fail
 * at first. Four kinds are seeded as stored records, and query(false) lists those still unsynced;
 * waitFor polls until those lists empty. The failed kind is retried once the failure is cleared.
 */
package com.lanriren.band.ui.health;

import com.lanriren.band.db.bean.BloodOxygen;
import com.lanriren.band.db.bean.BloodPressure;
import com.lanriren.band.db.bean.Fatigue;
import com.lanriren.band.db.bean.HeartRate;
import com.lanriren.band.db.sqlitedal.BloodOxygenDAL;
import com.lanriren.band.db.sqlitedal.BloodPressureDAL;
import com.lanriren.band.db.sqlitedal.FatigueDAL;
import com.lanriren.band.db.sqlitedal.HeartRateDAL;
import com.lanriren.band.mvp.presenter.HeyHealthUploadPresenter;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * HeyHealthUploadPresenter sends each kind's unsynced records to the server and marks them
 * synced; a kind whose upload fails keeps them unsynced for the next upload.
 */
public class HealthUploadTest extends HealthTestBase {

    /**
     * Rates hold two unsynced records and one already synced; each of the other three kinds holds
     * one unsynced record.
     */
    @Test
    public void unsyncedRecordsGoUpAndAreMarkedSyncedAFailedKindStaysUnsynced() throws Exception {
        String mac = band.getAddress();
        final HeartRateDAL rates = new HeartRateDAL();
        final BloodOxygenDAL oxygens = new BloodOxygenDAL();
        final BloodPressureDAL pressures = new BloodPressureDAL();
        final FatigueDAL fatigues = new FatigueDAL();
        rates.insertOrUpdateAll(Arrays.asList(new HeartRate(null, "Hey_BAND", mac, 1000, 70, false),
                new HeartRate(null, "Hey_BAND", mac, 2000, 75, false), new HeartRate(null, "Hey_BAND", mac, 3000, 80, true)));
        oxygens.insertOrUpdate(new BloodOxygen(null, "Hey_BAND", mac, 1000, 97, false));
        pressures.insertOrUpdate(new BloodPressure(null, "Hey_BAND", mac, 1000, 78, 120, false));
        fatigues.insertOrUpdate(new Fatigue(null, "Hey_BAND", mac, 1000, 85, false));
        // Heart-rate uploads fail with status 500 until clearFailures is called.
        server.failPath("/heart-rates", 500);

        HeyHealthUploadPresenter presenter = new HeyHealthUploadPresenter();
        presenter.upload();
        // Waits only for the three succeeding kinds, since heart rates stay unsynced.
        waitFor(() -> oxygens.query(false).isEmpty() && pressures.query(false).isEmpty() && fatigues.query(false).isEmpty());
        // Gives the failing heart-rate request time to finish, so the asserts below see its final
        // state.
        Thread.sleep(500);
        idle();
        assertEquals(1, server.records(USER, "blood-oxygens").size());
        assertEquals(120, server.records(USER, "blood-pressures").get(0).getInt("sbp"));
        assertEquals(85, server.records(USER, "fatigues").get(0).getInt("score"));
        // Both unsynced rates remain unsynced, and none reached the server.
        assertEquals(2, rates.query(false).size());
        assertEquals(0, server.records(USER, "heart-rates").size());

        server.clearFailures();
        // The second upload, with failures cleared, sends the two rates still unsynced.
        presenter.upload();
        waitFor(() -> rates.query(false).isEmpty());
        // the record that was already synced is not sent again
        assertEquals(2, server.records(USER, "heart-rates").size());
    }
}
