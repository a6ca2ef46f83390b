package com.lanriren.band.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.lanriren.band.BandAppTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.lanriren.band.R;
import com.lanriren.band.db.bean.RunDisplay;
import com.lanriren.band.db.bean.RunningSetting;
import com.lanriren.band.db.sqlitedal.RunDisplayDAL;
import com.lanriren.band.db.sqlitedal.RunLocationDAL;
import com.lanriren.band.ui.activity.RunningActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/**
 * A run started on RunningActivity: RunningService turns the phone's location fixes into a run it
 * saves each second (the points with a good fix, the distance between them, the time while
 * running); the screen's buttons pause and stop it.
 */
@RunWith(RobolectricTestRunner.class)
public class RunningServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final RunDisplayDAL runs = new RunDisplayDAL();
    private RunningActivity screen;

    /** Opens the run screen and starts the service it asked for, with GPS on. */
    private ServiceController<RunningService> startRun() {
        // of the services the app asked to start at its start, the test runs only the run's own
        shadowOf(app).clearStartedServices();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        screen = Robolectric.buildActivity(RunningActivity.class,
                RunningActivity.getRunningActivityIntent(app, RunningSetting.RUNNING, false)).setup().get();
        return Robolectric.buildService(RunningService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /** A fix at the latitude, then a second passes. */
    private void fix(double latitude, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(114.0);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The pause button (pause, then continue), with the command it sends handed to the service. */
    private void pressPause(ServiceController<RunningService> service, int startId) {
        screen.findViewById(R.id.running_pause).performClick();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, startId);
    }

    @Test
    public void aRunFromLocationFixesIsSavedPausedAndStopped() throws Exception {
        ServiceController<RunningService> service = startRun();
        // about 50 m north in four fixes of 12.5 m, one a second; the last one's fix is too poor
        for (int i = 0; i < 5; i++) {
            fix(22.5 + i * 0.0001125, i < 4 ? 10 : 50);
        }
        waitFor(() -> new RunLocationDAL().query(runs.queryLatest().getId()).size() == 4);
        // the service counts the seconds on its own thread
        waitFor(() -> runs.queryLatest().getDuration() >= 4);
        RunDisplay run = runs.queryLatest();
        assertEquals(RunDisplay.RUNNING, run.getState());
        assertEquals(RunningSetting.RUNNING, run.getType());
        assertEquals(37.5, run.getDistance(), 1.5);
        TextView time = screen.findViewById(R.id.running_time);
        waitFor(() -> !"00:00:00".equals(time.getText().toString()));

        // paused seconds do not count
        pressPause(service, 2);
        TextView pause = screen.findViewById(R.id.running_pause);
        waitFor(() -> runs.queryLatest().getState() == RunDisplay.PAUSE
                && app.getString(R.string.running_continue).equals(pause.getText().toString()));
        long duration = runs.queryLatest().getDuration();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> runs.queryLatest().getDuration() == duration);

        // continued up to a whole five seconds and stopped: the run's ongoing notification goes
        pressPause(service, 3);
        long whole = duration + (5 - duration % 5) % 5;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(whole - duration));
        // stop takes the run back from the database, so the save thread's copy must have caught up
        for (int i = 0; i < 100 && runs.queryLatest().getDuration() != whole; i++) {
            Thread.sleep(50);
        }
        screen.findViewById(R.id.running_stop).performClick();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 4);
        waitFor(() -> runs.queryLatest().getState() == RunDisplay.STOP);
        assertEquals(0, runs.queryLatest().getDuration() % 5);
        waitFor(() -> shadowOf(service.get()).isForegroundStopped());
        Thread.sleep(300); // the save thread's last steps after it left the foreground
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(186));
        service.destroy();
    }

    @Test
    public void aRunPausedAndContinuedBeforeItsFirstFixTakesTheFixesThatFollow() {
        // started indoors: no fix for two seconds, then paused and continued
        ServiceController<RunningService> service = startRun();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pressPause(service, 2);
        waitFor(() -> runs.queryLatest().getState() == RunDisplay.PAUSE);
        pressPause(service, 3);
        waitFor(() -> runs.queryLatest().getState() == RunDisplay.RUNNING);
        // outdoors: three fixes 100 m apart
        for (int i = 0; i < 3; i++) {
            fix(22.5 + i * 0.0009, 10);
        }
        waitFor(() -> new RunLocationDAL().query(runs.queryLatest().getId()).size() == 3);
        assertEquals(200, runs.queryLatest().getDistance(), 5);
        service.destroy();
    }
}
