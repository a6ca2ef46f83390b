/*
 * Drives HealthHomeActivity under Robolectric against the server peer and the connected test band
 * from HealthTestBase. Each test seeds server records or AppConfig cursors, then builds the
 * activity. It then polls waitFor until AppConfig.getSyncPressureTime() turns positive, which
 * these tests treat as the sign that the sync has ended and the band has been read. Results are
 * checked in the DAL tables, the AppConfig cursors, the server's stored records, and the screen's
 * list rows, pager pages and share URLs. The activity, DALs and AppConfig share state within a
 * test, so assertions come only after the waits.
 */
package com.lanriren.band.ui.health;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanriren.band.R;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.db.bean.BloodPressure;
import com.lanriren.band.db.sqlitedal.BloodOxygenDAL;
import com.lanriren.band.db.sqlitedal.BloodPressureDAL;
import com.lanriren.band.db.sqlitedal.FatigueDAL;
import com.lanriren.band.db.sqlitedal.HeartRateDAL;
import com.lanriren.band.db.sqlitedal.RealRateDAL;
import com.lanriren.band.ui.activity.HealthHomeActivity;
import com.lanriren.band.ui.activity.MainActivity;
import com.lanriren.band.ui.activity.RealRateReportActivity;
import com.lanriren.band.ui.activity.RealTimeRateActivity;
import com.lanriren.band.ui.fragment.HealthFatigueFragment;
import com.lanriren.band.ui.fragment.HealthOxygenFragment;
import com.lanriren.band.ui.fragment.HealthRateFragment;
import com.lanriren.band.ui.fragment.HeyHealth2Fragment;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.whatsapp.WhatsApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * HealthHomeActivity: syncs the five kinds from the server page by page, then reads the band's
 * blood pressure records, saves them and uploads them; its pages list what is stored.
 */
public class HealthHomeActivityTest extends HealthTestBase {

    /**
     * Common fields of a seeded server record, with a device id that differs from the band's
     * address; each caller adds its kind's value fields. For example, record(5000).put("sbp", 118)
     * seeds a pressure at time 5000.
     */
    private JSONObject record(long time) throws Exception {
        return new JSONObject().put("device-type", "Hey_BAND").put("device-id", "other").put("time", time);
    }

    @Test
    public void syncsTheServerPageByPageThenReadsTheBand() throws Exception {
        // Seeds 101 heart rates one minute apart, from 60000 ms up to 6060000 ms, with values 61
        // to 89 and then 60 as i % 30 cycles. The full count of 101 is asserted after the sync, so
        // every page up to the last must have been fetched.
        for (int i = 1; i <= 101; i++) {
            server.addRecord(USER, "heart-rates", record(i * 60000L).put("value", 60 + i % 30));
        }
        server.addRecord(USER, "blood-pressures", record(5000).put("sbp", 118).put("dbp", 76));
        server.addRecord(USER, "blood-oxygens", record(6000).put("value", 97));
        server.addRecord(USER, "fatigues", record(7000).put("score", 85));
        // A real-time record whose own time is 0, a measurement spanning 8000 to 9000 ms and a
        // single point of 72; the stored value string is then built from that one point.
        server.addRecord(USER, "real-rates", record(0).put("start-time", 8000).put("end-time", 9000)
                .put("data", new JSONArray().put(new JSONObject().put("value", 72).put("time", 8000))));

        HealthHomeActivity activity = Robolectric.buildActivity(HealthHomeActivity.class).setup().get();
        final BloodPressureDAL pressures = new BloodPressureDAL();
        // Waits until the pressure sync time is set and no stored pressure is left unsynced,
        // meaning the band's pressures were read and all uploaded. Only then are the cursors and
        // tables below final.
        waitFor(() -> AppConfig.getSyncPressureTime() > 0 && pressures.query(false).isEmpty());

        assertEquals(101, new HeartRateDAL().getCount());
        List<JSONObject> rates = server.records(USER, "heart-rates");
        // The heart-rate cursor ends on the id the server gave the last of the 101 records.
        assertEquals(rates.get(rates.size() - 1).getLong("id"), AppConfig.getSyncRateId());
        assertEquals(97, (int) new BloodOxygenDAL().queryLatest().getValue());
        assertEquals(85, new FatigueDAL().queryLatest().getValue());
        // With a single fatigue record, the cursor equals that record's id.
        assertEquals(server.records(USER, "fatigues").get(0).getLong("id"), AppConfig.getSyncFatigueId());
        assertEquals("72.0", new RealRateDAL().query(8000).getValueString().replace(",", ""));
        // The server's pressure at 5000 is stored with its sbp, beside the pressures read from the
        // band.
        assertEquals(118, (int) pressures.query(5000).getSbp());

        // the band's monitor days: each pulse value becomes a pressure by PulseAnalyzer's estimate
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
        // Current time cut down to the whole hour in milliseconds; for example, 14:30 becomes
        // 14:00.
        long hour = System.currentTimeMillis() / 3600000 * 3600000;
        int checked = 0;
        // Yesterday first (back = 1), then today; each day has four slots, at 8, 12, 16 and 20
        // o'clock.
        for (int back = 1; back >= 0; back--) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, -back);
            for (int i = 0; i < 4; i++) {
                Calendar at = (Calendar) day.clone();
                at.set(Calendar.HOUR_OF_DAY, 8 + 4 * i);
                at.set(Calendar.MINUTE, 0);
                at.set(Calendar.SECOND, 0);
                at.set(Calendar.MILLISECOND, 0);
                long time = at.getTimeInMillis();
                // Skips slots from hour minus 23 hours up to hour. Example at 14:30: the window
                // runs from yesterday 15:00 to today 14:00. Yesterday's 8:00 and 12:00 are
                // checked; yesterday's 16:00 and 20:00 and today's 8:00 and 12:00 are skipped;
                // today's 16:00 and 20:00, being after hour, are checked too.
                if (time >= hour - 23 * 3600000L && time <= hour) {
                    continue; // the band's hourly list has a reading at that time too, which replaced it
                }
                // Expected pulse of the slot, always 70 to 89. On day 3 with i = 1, (21 + 5) % 20
                // = 6 gives 76.
                int pulse = 70 + (day.get(Calendar.DAY_OF_MONTH) * 7 + i * 5) % 20;
                BloodPressure stored = pressures.query(time);
                // Pressure from age and pulse. At age 40 and pulse 76, sbp = round(110 + 5 + 2.4)
                // = 117 and dbp = round(70 + 3 + 1.5) = 75, since Math.round takes 74.5 up.
                assertEquals(Math.round(110 + 0.5f * (age - 30) + 0.4f * (pulse - 70)), (int) stored.getSbp());
                assertEquals(Math.round(70 + 0.3f * (age - 30) + 0.25f * (pulse - 70)), (int) stored.getDbp());
                checked++;
            }
        }
        // At least one slot is always asserted: the skip window covers 23 hours, while the eight
        // slots span 36 hours, from yesterday 8:00 to today 20:00.
        assertTrue(checked > 0);
        // the hourly readings of the last day, and everything uploaded
        assertTrue(pressures.getCount() >= 1 + 24);
        // Equal counts mean the server holds the seeded pressure plus one upload per band reading,
        // with no duplicates.
        assertEquals(pressures.getCount(), server.records(USER, "blood-pressures").size());

        // the heart rate page: the readings and the real-time measurement, which opens its report
        ListView list = activity.findViewById(R.id.viewpager).findViewById(R.id.health_records);
        // Lets the heart-rate page fill its list before its adapter is read.
        idle();
        // The 101 synced readings plus one row for the real-time measurement.
        assertEquals(101 + 1, list.getAdapter().getCount());
        // Position 101 is the last row, the real-time measurement; clicking it starts the report
        // activity.
        list.performItemClick(null, 101, 0);
        assertEquals(RealRateReportActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The page's action button starts a new real-time measurement.
        activity.findViewById(R.id.viewpager).findViewById(R.id.health_action).performClick();
        assertEquals(RealTimeRateActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Today shifted by dayOffset days, at hour:minute; seconds and milliseconds keep the current
     * clock's values.
     */
    private static long at(int dayOffset, int hour, int minute) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, dayOffset);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        return at.getTimeInMillis();
    }

    /**
     * Finds the activity's fragment of the given class (the last match wins) and joins the value
     * part of its list rows. That part is each row's text after its last triple space, followed by
     * '|'. For example, a row ending in "   81 bpm" adds "81 bpm|".
     */
    private static String rows(HealthHomeActivity activity, Class<? extends Fragment> page) {
        Fragment fragment = null;
        for (Fragment each : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(each)) fragment = each;
        }
        ListAdapter list = ((ListView) fragment.getView().findViewById(R.id.health_records)).getAdapter();
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            String row = list.getItem(i).toString();
            values.append(row.substring(row.lastIndexOf("   ") + 3)).append('|');
        }
        return values.toString();
    }

    @Test
    public void pagesTurnedToAfterTheSyncListWhatItStored() throws Exception {
        // One heart rate yesterday at 10:00 and one today at 9:15.
        server.addRecord(USER, "heart-rates", record(at(-1, 10, 0)).put("value", 66));
        server.addRecord(USER, "heart-rates", record(at(0, 9, 15)).put("value", 81));
        // A real-time measurement today at 8:00 with points 90 and 95. Its row shows (90 + 95) / 2
        // = 92 in integer division, as "92 bpm (real time)".
        long measured = at(0, 8, 0);
        server.addRecord(USER, "real-rates", record(0).put("start-time", measured).put("end-time", measured + 2000)
                .put("data", new JSONArray().put(new JSONObject().put("value", 90).put("time", measured))
                        .put(new JSONObject().put("value", 95).put("time", measured + 1000))));
        server.addRecord(USER, "blood-oxygens", record(at(0, 7, 0)).put("value", 95));
        server.addRecord(USER, "fatigues", record(at(0, 7, 0)).put("score", 45));

        HealthHomeActivity activity;
        // the server answers only once the screen, on its pressure page, is up
        synchronized (server) {
            // Page 2 in the intent opens the pressure page, so the rate, oxygen and fatigue pages
            // are turned to only after the sync.
            activity = Robolectric.buildActivity(HealthHomeActivity.class, HealthHomeActivity
                    .getHealthActivityIntent(RuntimeEnvironment.getApplication(), 2)).setup().get();
        }
        // The server replies only after the monitor above is released, so the sync's answers
        // arrive after setup.
        waitFor(() -> AppConfig.getSyncPressureTime() > 0);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Turns to the rate, oxygen and fatigue pages (fatigue is page 3 here), idling after each
        // so its rows load.
        for (int page : new int[]{0, 1, 3}) {
            pager.setCurrentItem(page);
            idle();
        }
        // Rows run newest first: the 9:15 reading, the 8:00 measurement, then yesterday's 10:00
        // reading.
        assertEquals("81 bpm|92 bpm (real time)|66 bpm|", rows(activity, HealthRateFragment.class));
        assertEquals("95%|", rows(activity, HealthOxygenFragment.class));
        assertEquals("Score 45|", rows(activity, HealthFatigueFragment.class));
    }

    @Test
    public void anEmptyPageKeepsItsCursorAndAFailedKindStillEndsTheSync() throws Exception {
        server.addRecord(USER, "heart-rates", record(1000).put("value", 70));
        server.addRecord(USER, "blood-oxygens", record(2000).put("value", 97));
        // Sets the oxygen cursor to the only oxygen record's id, so the sync finds nothing after
        // it and, as asserted below, stores no oxygen.
        long oxygenId = server.records(USER, "blood-oxygens").get(0).getLong("id");
        AppConfig.setSyncBloodOxygenId(oxygenId);
        // A fatigue cursor with no fatigue records on the server; the empty page must leave it at
        // 500.
        AppConfig.setSyncFatigueId(500);
        // Every heart-rate request fails with status 500.
        server.failPath("/heart-rates", 500);

        Robolectric.buildActivity(HealthHomeActivity.class).setup();
        // the band's records are read only once all five kinds have ended
        waitFor(() -> AppConfig.getSyncPressureTime() > 0);
        // A frame beginning with byte 13 reached the band, so the failed heart-rate kind did not
        // stop the sync from reaching the band.
        assertTrue(bandReceived(13));
        // The failed kind leaves its cursor at 0 and stores nothing.
        assertEquals(0, AppConfig.getSyncRateId());
        assertEquals(0, new HeartRateDAL().getCount());
        assertEquals(oxygenId, AppConfig.getSyncBloodOxygenId());
        assertEquals(0, new BloodOxygenDAL().getCount());
        assertEquals(500, AppConfig.getSyncFatigueId());
    }

    @Test
    public void aNewIntentOpensItsPage() {
        // With the band disconnected, this test exercises only the page switch.
        band.disconnect();
        ActivityController<HealthHomeActivity> running = Robolectric.buildActivity(HealthHomeActivity.class).setup();
        // Delivers a second intent to the running activity; page 2 must be selected on the same
        // instance.
        running.newIntent(HealthHomeActivity.getHealthActivityIntent(running.get(), 2));
        assertEquals(2, ((ViewPager) running.get().findViewById(R.id.viewpager)).getCurrentItem());
    }

    /**
     * Turns to a page, clicks the title bar's fourth child (the share button), and returns the URL
     * of the share sheet that opened.
     */
    private String shareFrom(HealthHomeActivity activity, int page) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(page);
        idle();
        try {
            Thread.sleep(510); // not a fast double click (CommonUtils counts in wall-clock time)
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ((ViewGroup) activity.findViewById(R.id.title_bar)).getChildAt(3).performClick();
        // getLastShown returns the most recent sheet, so each call reads the URL from its own
        // click.
        return OnekeyShare.getLastShown().getParams().getUrl();
    }

    @Test
    public void eachPageSharesItsLatestValue() throws Exception {
        band.disconnect();
        // The latest values the share URLs carry; the pressure comes from the stored record
        // instead.
        AppConfig.setHeartRate(72);
        AppConfig.setBloodOxygen(98);
        AppConfig.setFatigue(85);
        // The constructor takes dbp 80 before sbp 121, which the URL lists as sbp=121&dbp=80.
        new BloodPressureDAL().insertOrUpdate(new BloodPressure(null, "Hey_BAND", band.getAddress(), 1000, 80, 121, false));
        HealthHomeActivity activity = Robolectric.buildActivity(HealthHomeActivity.class).setup().get();
        String language = AppConfig.getLanguage(activity);

        // The heart-rate page shares the full URL with the app's language and bpm=72.
        assertEquals("http://download.vendor.example/apps/heyband/share/heart_rate.html?language=" + language + "&bpm=72",
                shareFrom(activity, 0));
        assertTrue(shareFrom(activity, 1).endsWith("blood_oxygen.html?language=" + language + "&soa2=98"));
        assertTrue(shareFrom(activity, 2).endsWith("blood_pressure.html?language=" + language + "&sbp=121&dbp=80"));
        assertTrue(shareFrom(activity, 3).endsWith("fatigue.html?language=" + language + "&score=85"));
        OnekeyShare sheet = OnekeyShare.getLastShown();
        // On the last sheet, the WhatsApp target gets no text, while Wechat gets the share_text
        // string.
        assertNull(sheet.shareTo(WhatsApp.NAME).getText());
        assertEquals(activity.getString(R.string.share_text), sheet.shareTo("Wechat").getText());

        // opened from the one-tap page's fatigue tile: no pressure page, fatigue is page 2
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Adds the one-tap fragment to MainActivity so its fatigue tile can be clicked; the intent
        // this starts is replayed into a new HealthHomeActivity.
        HeyHealth2Fragment oneTap = new HeyHealth2Fragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_container, oneTap).commitNow();
        oneTap.getView().findViewById(R.id.fatigue_layout).performClick();
        Intent fatigue = shadowOf(main).getNextStartedActivity();
        HealthHomeActivity locked = Robolectric.buildActivity(HealthHomeActivity.class, fatigue).setup().get();
        // Three pages instead of four, so the fatigue share now comes from index 2.
        assertEquals(3, ((ViewPager) locked.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertTrue(shareFrom(locked, 2).endsWith("fatigue.html?language=" + language + "&score=85"));
    }
}
