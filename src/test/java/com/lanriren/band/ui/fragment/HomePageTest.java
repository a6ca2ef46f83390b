/*
 * Exercises MainActivity's home page against the test band and server: clicking a tab syncs the
 * band's records into the DAL tables, and the page's texts are compared with what was stored.
 * openHome registers the test on EventBus only until the device page has posted the server's
 * features, so that later calls to bandFeatures override them. bandFeatures writes a feature set
 * into AppConfig and posts the same two events the device page sends. The remaining tests cover
 * health records fetched from the server, the sport list built from band workouts plus stored
 * ones, two GPS runs driven through RunningActivity and RunningService, and the step goal being
 * read again on return.
 */
package com.lanriren.band.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanriren.band.R;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.common.SleepAnalyzerUtils;
import com.lanriren.band.db.bean.BandSport;
import com.lanriren.band.db.bean.RunDisplay;
import com.lanriren.band.db.bean.SleepDetails;
import com.lanriren.band.db.bean.SleepDisplay;
import com.lanriren.band.db.bean.StepDetails;
import com.lanriren.band.db.bean.TimingHeartRate;
import com.lanriren.band.db.sqlitedal.BandSportDAL;
import com.lanriren.band.db.sqlitedal.HeartRateDAL;
import com.lanriren.band.db.sqlitedal.RunDisplayDAL;
import com.lanriren.band.db.sqlitedal.SleepDetailsDAL;
import com.lanriren.band.db.sqlitedal.StepDetailsDAL;
import com.lanriren.band.db.sqlitedal.TimingHeartRateDAL;
import com.lanriren.band.event.DeviceHeartRatePlusEvent;
import com.lanriren.band.event.DevicePressureLevel;
import com.lanriren.band.models.DeviceFeatures;
import com.lanriren.band.service.RunningService;
import com.lanriren.band.ui.activity.MainActivity;
import com.lanriren.band.ui.activity.RunningActivity;
import com.lanriren.band.ui.activity.SleepHistoryActivity;
import com.lanriren.band.ui.activity.StepHistoryActivity;
import com.lanriren.band.ui.health.HealthTestBase;
import com.lanriren.band.utils.DateUtils;
import com.lanriren.band.utils.StringUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import cn.sharesdk.onekeyshare.OnekeyShare;
import de.greenrobot.event.EventBus;

/**
 * The home page (MainActivity's first page) against the band stand-in: its tabs sync the band's
 * records into the database and show today's; its optional pages follow the band's features.
 */
public class HomePageTest extends HealthTestBase {

    private ActivityController<MainActivity> mController;
    private MainActivity mMain;

    /**
     * Set on the test thread by onEvent while the test is registered. openHome polls it to know
     * when the device page has answered.
     */
    private boolean mDeviceFeaturesPosted;

    /**
     * The device page (page 3) posts the band's features once the server has answered them.
     */
    public void onEvent(DeviceHeartRatePlusEvent event) {
        mDeviceFeaturesPosted = true;
    }

    /**
     * Opens the main screen and waits until its device page has posted the features the server
     * lists for the band, so that a test's own features come after them.
     */
    private void openHome() throws Exception {
        // Registers before the activity is built, so the device page's first post cannot be
        // missed.
        EventBus.getDefault().register(this);
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mMain = mController.get();
        idle();
        waitFor(() -> mDeviceFeaturesPosted);
        // Unregisters so that the events bandFeatures posts later do not reach this test.
        EventBus.getDefault().unregister(this);
    }

    private String text(int id) {
        return ((TextView) mMain.findViewById(id)).getText().toString();
    }

    private void syncWith(int tab) throws Exception {
        // The click starts a sync with the band. The device tab is disabled while the sync runs
        // and enabled again when it ends, so the wait on that tab marks the sync's end.
        mMain.findViewById(tab).performClick();
        // the main screen keeps the user on the page until the band has answered
        assertFalse(mMain.findViewById(R.id.main_tab_device).isEnabled());
        waitFor(() -> mMain.findViewById(R.id.main_tab_device).isEnabled());
    }

    @Test
    public void todaysStepsAndSleepAppearAfterASyncAndAreStored() throws Exception {
        openHome();
        syncWith(R.id.tab_step);
        StepDetailsDAL steps = new StepDetailsDAL();
        // the band's week is stored; yesterday has every slot from 7:00 to 21:00
        for (int day = 1; day < HeyBandSyncFragment.SYNC_DAYS; day++) {
            assertNotNull(steps.query(HeyBandSyncFragment.dayKey(day)));
        }
        // Yesterday's stored index string must parse to 57 entries, covering the band's slots from
        // 7:00 to 21:00.
        assertEquals(57, StringUtils.stringToIntArray(steps.query(HeyBandSyncFragment.dayKey(1)).getIndex()).length);
        StepDetails today = steps.query(HeyBandSyncFragment.dayKey(0));
        // A day with no stored steps reads as 0. Otherwise the page shows the sum of today's
        // counts, as computed by StepHistoryActivity.
        assertEquals(String.valueOf(today == null ? 0 : StepHistoryActivity.sum(today.getCounts())), text(R.id.hey_step_count));

        syncWith(R.id.tab_sleep);
        SleepDetailsDAL sleeps = new SleepDetailsDAL();
        SleepDetails lastNight = sleeps.query(HeyBandSyncFragment.dayKey(0));
        assertNotNull(lastNight);
        // The displayed night is built from today's and yesterday's sleep details together, the
        // same way the page builds it.
        SleepDisplay night = SleepAnalyzerUtils.getSleepDisplay(lastNight, sleeps.query(HeyBandSyncFragment.dayKey(1)));
        assertEquals(SleepHistoryActivity.duration(mMain, night.getTotalSleepDuration()), text(R.id.hey_sleep_total));
    }

    private Fragment page(String tag) {
        // The home page fragment is tagged "main_page_" plus its index, and its optional pages are
        // child fragments tagged by name.
        Fragment home = mMain.getSupportFragmentManager().findFragmentByTag("main_page_" + MainActivity.INDEX_HEY);
        return home.getChildFragmentManager().findFragmentByTag(tag);
    }

    private boolean shown(String tag) {
        return page(tag).isVisible();
    }

    /**
     * Marks a server record as coming from another Hey_BAND, with the given time in milliseconds.
     */
    private static JSONObject record(long time) throws Exception {
        return new JSONObject().put("device-type", "Hey_BAND").put("device-id", "other").put("time", time);
    }

    @Test
    public void healthTabShowsTheLatestOfEachKindSyncedFromTheServer() throws Exception {
        server.addRecord(USER, "heart-rates", record(60000).put("value", 70));
        // Two heart rates are stored, and the later one (75 at 120000 ms) should head the summary.
        // Four kinds of record give four rows.
        server.addRecord(USER, "heart-rates", record(120000).put("value", 75));
        server.addRecord(USER, "blood-pressures", record(60000).put("sbp", 118).put("dbp", 76));
        server.addRecord(USER, "blood-oxygens", record(60000).put("value", 97));
        server.addRecord(USER, "fatigues", record(60000).put("score", 40));
        openHome();
        final ListView summary = page("hey_health_fragment_tag").getView().findViewById(R.id.health_records);
        waitFor(() -> summary.getAdapter().getCount() == 4);
        // Both heart rates reach the database, even though the summary shows only the latest.
        assertEquals(2, new HeartRateDAL().getCount());
        assertTrue(summary.getAdapter().getItem(0).toString().endsWith("75 bpm"));
        assertTrue(summary.getAdapter().getItem(1).toString().endsWith("118/76 mmHg"));
    }

    private void bandFeatures(String... features) {
        // Replaces the whole feature set, so each call drops the features of the previous one.
        AppConfig.setDeviceFeatures(new HashSet<>(Arrays.asList(features)));
        // as the device page posts them when the server has answered the band's features
        EventBus.getDefault().post(new DeviceHeartRatePlusEvent(DeviceFeatures.isSupportHeartRatePlus()));
        EventBus.getDefault().post(new DevicePressureLevel(DeviceFeatures.getBloodLevel()));
        idle();
    }

    @Test
    public void optionalPagesFollowTheBandsFeatures() throws Exception {
        openHome();
        // Before any test features are posted, the rate tab is hidden.
        assertEquals(View.GONE, mMain.findViewById(R.id.tab_rate).getVisibility());

        // With heart-rate-plus and spo2, the health tab should show the second health page instead
        // of the first.
        bandFeatures("heart-rate-plus", "spo2");
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.tab_rate).getVisibility());
        mMain.findViewById(R.id.tab_health).performClick();
        idle();
        assertTrue(shown("hey_health_2_fragment_tag"));
        assertFalse(shown("hey_health_fragment_tag"));

        // the rate tab reads today's timed heart rates from the band into the database
        mMain.findViewById(R.id.tab_rate).performClick();
        final TimingHeartRateDAL rates = new TimingHeartRateDAL();
        // Polls until today's timed heart rates from the band have been stored.
        waitFor(() -> rates.query(HeyBandSyncFragment.dayKey(0)) != null);
        TimingHeartRate today = rates.query(HeyBandSyncFragment.dayKey(0));
        assertTrue(today.getValues().split(",").length > 0);

        // With heart-rate-plus alone, the health tab shows the rate page instead.
        bandFeatures("heart-rate-plus");
        mMain.findViewById(R.id.tab_health).performClick();
        idle();
        assertTrue(shown("hey_rate_fragment_tag"));
        // this page's top button shares the heart rate
        OnekeyShare before = OnekeyShare.getLastShown();
        // The click opens a share, so the last shown share must change and carry the heart-rate
        // page's address.
        mMain.findViewById(R.id.view_history).performClick();
        assertNotSame(before, OnekeyShare.getLastShown());
        assertTrue(OnekeyShare.getLastShown().getParams().getUrl().contains("heart_rate.html"));

        bandFeatures("blood-pressure");
        // the timed heart rates now stored keep the rate tab
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.tab_rate).getVisibility());
        mMain.findViewById(R.id.tab_health).performClick();
        idle();
        // With blood-pressure alone, the health tab falls back to the first health page.
        assertTrue(shown("hey_health_fragment_tag"));
    }

    @Test
    public void aPullOnTheSportTabListsTheBandsWorkoutsWithTheStoredSports() throws Exception {
        // A stored sport at time 1000 ms, 600 s long, 700 m, 40 kcal. Its age places it last in
        // the list, where it shows as 0.7km 0:10:00 40 kcal.
        new BandSportDAL().insert(new BandSport(null, "Hey_BAND", "C4", 1000L, 600, 5, 900, 700f, 40f, "", false));
        openHome();
        syncWith(R.id.tab_sport);
        ListAdapter sports = ((ListView) mMain.findViewById(R.id.hey_sport_list)).getAdapter();
        // the band's week, a workout a day at 18:00 (today's once it has ended at 18:30), and the stored one
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 18);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // Today's workout counts only from 18:30. At 19:00 this is 1, giving 8 rows with
        // yesterday's at index 1; at 12:00 it is 0, giving 7 rows with yesterday's first.
        int today = System.currentTimeMillis() >= start.getTimeInMillis() + 1800000 ? 1 : 0;
        assertEquals(today + 7, sports.getCount());
        start.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(DateUtils.getRateFormatTime(start.getTimeInMillis()) + " Walk 4.2km 0:32:00 260 kcal", sports.getItem(today));
        assertTrue(sports.getItem(today + 6).toString().endsWith(" Sport 0.7km 0:10:00 40 kcal"));
    }

    @Test
    public void twoRunsStartedFromTheSportPageAreBothRecordedAndListed() throws Exception {
        openHome();
        // Location permission and an enabled GPS provider let the sport page start a run.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final RunDisplayDAL runs = new RunDisplayDAL();
        for (int run = 0; run < 2; run++) {
            // Cleared so that getNextStartedService returns this run's service and not one left
            // from the previous run.
            shadowOf(app).clearStartedServices();
            mMain.findViewById(R.id.hey_sport_start).performClick();
            RunningActivity screen = Robolectric.buildActivity(RunningActivity.class,
                    shadowOf(mMain).getNextStartedActivity()).setup().get();
            ServiceController<RunningService> service = Robolectric.buildService(RunningService.class,
                    shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            // 300 m north in three steps of 100 m, a fix a second
            for (int i = 0; i < 4; i++) {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                // Each step adds 0.0009 degrees of latitude, about 100 m, so four fixes span three
                // steps, 300 m in all.
                fix.setLatitude(22.5 + i * 0.0009);
                fix.setLongitude(114.0);
                fix.setAccuracy(10);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(locations).simulateLocation(fix);
                // Advances the clock one second per fix, so the run's duration reaches 3 seconds
                // after the last fix.
                idleFor(1000);
            }
            // Waits until all four fixes are saved and at least 3 seconds are recorded, so the
            // stopped run has its full distance.
            waitFor(() -> runs.queryLatest().getLocationList().size() == 4 && runs.queryLatest().getDuration() >= 3);
            screen.findViewById(R.id.running_stop).performClick();
            // The stop button starts the service again with a stop intent, which is delivered here
            // as start id 2.
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
            // once the stopped run is saved the screen ends the service: the next run gets a fresh one
            waitFor(() -> shadowOf(app).getNextStoppedService() != null);
            assertEquals(RunDisplay.STOP, runs.queryLatest().getState());
            // Destroys this run's service before the loop builds a new one for the next run.
            service.destroy();
        }

        // each run's end reloads the sport page
        final ListView sports = mMain.findViewById(R.id.hey_sport_list);
        // The list is reloaded asynchronously after each run ends, so the test waits until both
        // runs appear.
        waitFor(() -> sports.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            String row = sports.getAdapter().getItem(i).toString();
            // 0.3 km by the default 60 kg user: 0.3 x 60 x 1.036 kcal
            assertTrue(row, row.contains(" Run 0.3km 0:00:0") && row.endsWith(" 19 kcal"));
        }
    }

    @Test
    public void aNewStepGoalShowsOnTheHomePageOnReturn() throws Exception {
        openHome();
        assertEquals("of 10000 steps", text(R.id.hey_step_goal));
        // Stopping and then restarting the activity makes the page read the goal again on its way
        // back to resumed.
        mController.pause().stop();
        // as the target screen sets it in front of the home page
        AppConfig.setSportTarget(8000);
        mController.restart().start().resume();
        assertEquals("of 8000 steps", text(R.id.hey_step_goal));
    }
}
