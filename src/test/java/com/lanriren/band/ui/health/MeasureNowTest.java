/*
 * Drives measurements through the connected test band: the one-tap test started from
 * HeyHealth2Fragment and the real-time heart rate of RealTimeRateActivity. idleFor advances the
 * main looper's clock in place of real seconds, while waitFor also lets the background save and
 * upload threads run. bandReceived checks the frames each action sent, while band.notify and
 * band.disconnect act from the band's side. Results are read from the DAL tables, the server's
 * records and the screens.
 */
package com.lanriren.band.ui.health;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lanriren.band.R;
import com.lanriren.band.db.bean.RealRate;
import com.lanriren.band.db.sqlitedal.BloodOxygenDAL;
import com.lanriren.band.db.sqlitedal.FatigueDAL;
import com.lanriren.band.db.sqlitedal.HeartRateDAL;
import com.lanriren.band.db.sqlitedal.RealRateDAL;
import com.lanriren.band.ui.activity.MainActivity;
import com.lanriren.band.ui.activity.RealRateReportActivity;
import com.lanriren.band.ui.activity.RealTimeRateActivity;
import com.lanriren.band.ui.fragment.HeyHealth2Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Measuring now through the band stand-in: the one-tap health test of HeyHealth2Fragment and the
 * real-time heart rate of RealTimeRateActivity, saved, uploaded and reported.
 */
public class MeasureNowTest extends HealthTestBase {

    /**
     * Shared start of the one-tap tests. It clicks the circle, confirms the dialog by its button
     * text because dialog buttons have no ids, and checks that the band got a frame starting 105,
     * 5, 1.
     */
    private HeyHealth2Fragment startHealthTest() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HeyHealth2Fragment page = new HeyHealth2Fragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_container, page).commitNow();
        page.getView().findViewById(R.id.one_key_circle).performClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(clickButton(confirm.getWindow().getDecorView(), app.getString(R.string.setting_confirm)));
        idle();
        assertTrue(bandReceived(105, 5, 1));
        return page;
    }

    @Test
    public void healthTestMeasuresForThirtySecondsThenSavesAndUploads() throws Exception {
        HeyHealth2Fragment page = startHealthTest();
        assertTrue(page.isMeasuring());
        // 31 seconds of looper time pass the thirty-second measurement, which then ends on its
        // own; the band then gets a frame starting 106, 5.
        idleFor(31000);
        assertFalse(page.isMeasuring());
        assertTrue(bandReceived(106, 5));
        final HeartRateDAL rates = new HeartRateDAL();
        // Waits for exactly one saved rate, with all three kinds uploaded.
        waitFor(() -> rates.getCount() == 1 && rates.query(false).isEmpty()
                && new BloodOxygenDAL().query(false).isEmpty() && new FatigueDAL().query(false).isEmpty());
        int rate = rates.queryLatest().getValue();
        // The rate must fall in the 62 to 78 range this assertion allows.
        assertTrue(rate >= 62 && rate <= 78);
        assertEquals(rate + " bpm", ((TextView) page.getView().findViewById(R.id.rate_value)).getText().toString());
        assertEquals(rate, server.records(USER, "heart-rates").get(0).getInt("value"));
        assertEquals(1, server.records(USER, "blood-oxygens").size());
        assertEquals(1, server.records(USER, "fatigues").size());
    }

    @Test
    public void anInterruptedHealthTestIsNotSaved() throws Exception {
        HeyHealth2Fragment page = startHealthTest();
        // Five seconds in, the band sends a frame starting 105, 5, 2, 0, which ends the
        // measurement early.
        idleFor(5000);
        band.notify(105, 5, 2, 0);
        idle();
        assertFalse(page.isMeasuring());
        // Runs well past the thirty seconds, then lets background threads settle, so a late save
        // would show up in the counts below.
        idleFor(40000);
        Thread.sleep(200);
        idle();
        assertEquals(0, new HeartRateDAL().getCount());
        assertEquals(0, new FatigueDAL().getCount());
    }

    @Test
    public void realTimeRateStartsPausesContinuesFinishesThenSavesUploadsAndReports() throws Exception {
        RealTimeRateActivity activity = Robolectric.buildActivity(RealTimeRateActivity.class).setup().get();
        // Measure, pause, continue and end, with three seconds of looper time between presses; the
        // same button both pauses and continues.
        activity.findViewById(R.id.btn_measure_hr).performClick();
        idleFor(3000);
        activity.findViewById(R.id.btn_continue_measure).performClick();
        idleFor(3000);
        // While paused, the button shows the goon string.
        assertEquals(app.getString(R.string.goon), ((TextView) activity.findViewById(R.id.btn_continue_measure)).getText());
        activity.findViewById(R.id.btn_continue_measure).performClick();
        idleFor(3000);
        activity.findViewById(R.id.btn_end_measure).performClick();
        idle();
        // The four presses each sent a frame starting 105, 6, with the third byte running 1 to 4.
        for (int action = 1; action <= 4; action++) assertTrue(bandReceived(105, 6, action));

        final RealRateDAL dal = new RealRateDAL();
        // Waits for the measurement to be saved and marked synced.
        waitFor(() -> dal.query(true).size() == 1);
        RealRate saved = dal.query(true).get(0);
        String[] values = saved.getValueString().split(",");
        assertEquals(6, values.length); // three seconds measured twice, none while paused
        assertEquals(6, saved.getTimeString().split(",").length);
        List<org.json.JSONObject> uploaded = server.records(USER, "real-rates");
        assertEquals(1, uploaded.size());
        // The uploaded record matches the saved one by start time.
        assertEquals(saved.getStartTime(), uploaded.get(0).getLong("start-time"));

        // Ending the measurement starts the report, which is then built from that intent.
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(RealRateReportActivity.class.getName(), report.getComponent().getClassName());
        RealRateReportActivity shown = Robolectric.buildActivity(RealRateReportActivity.class, report).setup().get();
        int total = 0;
        int max = 0;
        for (String v : values) {
            total += Integer.parseInt(v);
            max = Math.max(max, Integer.parseInt(v));
        }
        // The average uses integer division: values 70, 72, 74, 70, 71, 73 sum to 430, so 430 / 6
        // shows 71, and the highest shows 74.
        assertEquals("" + total / values.length, ((TextView) shown.findViewById(R.id.average_value)).getText().toString());
        assertEquals("" + max, ((TextView) shown.findViewById(R.id.highest_value)).getText().toString());
    }

    @Test
    public void aRealTimeRateCutOffByTheBandIsNotSaved() throws Exception {
        RealTimeRateActivity activity = Robolectric.buildActivity(RealTimeRateActivity.class).setup().get();
        activity.findViewById(R.id.btn_measure_hr).performClick();
        idleFor(3000);
        band.disconnect();
        idleFor(1000);
        // A disconnect during measuring shows none_layout.
        assertTrue(activity.findViewById(R.id.none_layout).isShown());
        Thread.sleep(200);
        idle();
        // No unsynced real-time record was stored, and no report was started.
        assertEquals(0, new RealRateDAL().query(false).size());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
