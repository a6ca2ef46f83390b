package com.lanriren.band.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanriren.band.R;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.dfu.StartDfuService;
import com.lanriren.band.event.DeviceHeartRatePlusEvent;
import com.lanriren.band.event.StopConnectEvent;
import com.lanriren.band.http.Calls;
import com.lanriren.band.http.OkHttpUtils;
import com.lanriren.band.http.URLs;
import com.lanriren.band.service.BleConnectService;
import com.lanriren.band.ui.activity.DeviceAlarmActivity;
import com.lanriren.band.ui.activity.DeviceCommonActivity;
import com.lanriren.band.ui.activity.DeviceDisplayActivity;
import com.lanriren.band.ui.activity.DeviceDisturbActivity;
import com.lanriren.band.ui.activity.DeviceReminderActivity;
import com.lanriren.band.ui.activity.DeviceScreenTest;
import com.lanriren.band.ui.activity.DeviceVersionActivity;
import com.lanriren.band.ui.activity.FirmwareOtaUpdateActivity;
import com.lanriren.band.ui.activity.MainActivity;
import com.lanriren.peers.BandPeer;
import com.lanriren.peers.ServerPeer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import de.greenrobot.event.EventBus;

/**
 * The band's page, MainActivity's page 3: the band's battery, do-not-disturb and versions, the
 * features the server lists for the band, its newer firmware, the weather pushed to the band, and
 * the rows that open the settings screens.
 */
public class MainDeviceFragmentTest extends DeviceScreenTest {

    private ServerPeer mServer;

    @Before
    public void setUpServer() throws Exception {
        mServer = ServerPeer.start();
        Calls login = new Calls();
        OkHttpUtils.post(URLs.ROOT_URL + "login", "{\"account\":\"amy\",\"password\":\"pw\"}", login);
        assertEquals(200, login.await().code);
        mServer.setDeviceFeatures(BandPeer.HARDWARE, new JSONArray("[{\"key\":\"heart-rate-plus\"},"
                + "{\"key\":\"regularly-blood-pressure\"},{\"key\":\"weather-forecast\"}]"));
        mServer.setFirmware(BandPeer.HARDWARE, "HB01_105", "", "fixes", new byte[16]);
        mServer.setWeatherForecast(new JSONArray().put(new JSONObject().put("type", 2).put("low", -3).put("high", 6)));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private MainActivity openDevicePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getMainActivityIntent(app, MainActivity.INDEX_DEVICE)).setup().get();
        idle();
        return main;
    }

    private static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Idles the main looper until the server's answers, which come on other threads, have run.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.call());
    }

    @Test
    public void showsTheBandsBatteryAndTheServersFeaturesAndPushesTheWeather() throws Exception {
        connect();
        final MainActivity main = openDevicePage();
        assertEquals(band.battery() + "%", text(main, R.id.power_count));
        assertEquals(app.getString(R.string.find_off), text(main, R.id.disturb_state));
        assertEquals(BandPeer.HARDWARE, AppConfig.getCurrentHVersion());

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return band.kept("weather0").length == 3 && main.findViewById(R.id.pressure_state).getVisibility() == View.VISIBLE
                        && main.findViewById(R.id.update_toast).getVisibility() == View.VISIBLE;
            }
        });
        // the server's newer firmware shows as an update beside the band's version
        assertEquals(BandPeer.FIRMWARE, text(main, R.id.version_info));
        assertEquals(View.VISIBLE, main.findViewById(R.id.heart_rate_monitor).getVisibility());
        assertEquals(app.getString(R.string.find_on), text(main, R.id.heart_rate_state));
        assertEquals(app.getString(R.string.find_on), text(main, R.id.pressure_state));
        assertArrayEquals(new int[]{2, 256 - 3, 6}, band.kept("weather0"));
    }

    /**
     * Opened with the band away, the page shows it as not connected; so it does when the band drops
     * the link while the page is open (BleConnectService tells the page).
     */
    @Test
    public void aDisconnectedBandShowsAsNotConnected() {
        MainActivity away = openDevicePage();
        assertEquals(app.getString(R.string.device_connect_false), text(away, R.id.state_description));
        assertEquals(View.GONE, away.findViewById(R.id.power_count).getVisibility());
        assertTrue(band.received().isEmpty());

        ServiceController<BleConnectService> service = Robolectric.buildService(BleConnectService.class).create();
        try {
            connect();
            MainActivity main = openDevicePage();
            assertEquals(View.VISIBLE, main.findViewById(R.id.disturb_state).getVisibility());
            band.refuseConnection(true);
            band.disconnect();
            idle();
            assertEquals(app.getString(R.string.device_connect_false), text(main, R.id.state_description));
            assertEquals(View.GONE, main.findViewById(R.id.power_count).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.disturb_state).getVisibility());
        } finally {
            // the service is told to stop trying, then destroyed, which ends its reconnect thread
            EventBus.getDefault().post(new StopConnectEvent(true));
            service.destroy();
        }
    }

    @Test
    public void theRowsOpenTheBandsSettingsScreens() {
        connect();
        MainActivity main = openDevicePage();
        int[] rows = {R.id.disturb_mode, R.id.display_settings, R.id.common_settings};
        Class<?>[] screens = {DeviceDisturbActivity.class, DeviceDisplayActivity.class, DeviceCommonActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * The reminders row opens the reminders; their third alarm, edited, lands on the band and its
     * row shows it once the alarm screen answers RESULT_OK.
     */
    @Test
    public void theRemindersRowOpensTheRemindersWhoseThirdAlarmIsSetOnTheBand() {
        connect();
        MainActivity main = openDevicePage();
        main.findViewById(R.id.reminder_settings).performClick();
        DeviceReminderActivity reminders = Robolectric.buildActivity(DeviceReminderActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("", text(reminders, R.id.reminder_alarm_state2));

        click(reminders, R.id.reminder_alarm2);
        ShadowActivity.IntentForResult request = shadowOf(reminders).getNextStartedActivityForResult();
        DeviceAlarmActivity alarm = Robolectric.buildActivity(DeviceAlarmActivity.class, request.intent).setup().get();
        idle();
        click(alarm, R.id.rel_alarm);
        pickTime(6, 30);
        click(alarm, R.id.btn_alarm_clock_confirm);
        assertArrayEquals(new int[]{1, 6, 30, 0x3E}, band.kept("alarm2"));
        shadowOf(reminders).receiveResult(request.intent, shadowOf(alarm).getResultCode(), null);
        assertEquals("Alarm 2 06:30 On", text(reminders, R.id.reminder_alarm_name2) + " " + text(reminders, R.id.reminder_alarm_state2));
    }

    private final CountDownLatch mHold = new CountDownLatch(1);
    private volatile boolean mHeld;

    /**
     * Posted by the page once the server has listed the band's features, just before it uploads the
     * band's versions: from here on the server holds its answers until mHold is released.
     */
    public void onEvent(DeviceHeartRatePlusEvent event) {
        new Thread(() -> {
            synchronized (mServer) {
                mHeld = true;
                try {
                    mHold.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }).start();
        while (!mHeld) Thread.yield();
    }

    /**
     * The user leaves the page before the server's answer to the latest firmware (an error reply)
     * comes; the answer is dropped, and nothing fails on its thread.
     */
    @Test
    public void aFirmwareErrorAfterThePageIsGoneIsDropped() throws Exception {
        mServer.failPath("/firmware/latest", 404);
        connect();
        EventBus.getDefault().register(this);
        ActivityController<MainActivity> page = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getMainActivityIntent(app, MainActivity.INDEX_DEVICE)).setup();
        waitFor(() -> mHeld);
        EventBus.getDefault().unregister(this);
        page.pause().stop().destroy();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            mHold.countDown();
            for (int i = 0; i < 100 && crashes.isEmpty(); i++) Thread.sleep(20);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals("[]", crashes.toString());
    }

    /**
     * The server's newer firmware has no limit: the versions screen shows its description, and its
     * button opens the update, which hands the firmware's address to the DFU service. Back on the
     * page, its update mark is gone.
     */
    @Test
    public void theVersionsScreenStartsAnOptionalUpdateAndTheMarkIsGone() throws Exception {
        connect();
        // so that the launcher asks for none and whatever it opens is the update
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.ANSWER_PHONE_CALLS);
        ActivityController<MainActivity> page = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getMainActivityIntent(app, MainActivity.INDEX_DEVICE)).setup();
        final MainActivity main = page.get();
        waitFor(() -> main.findViewById(R.id.update_toast).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.firmware_version).performClick();
        DeviceVersionActivity versions = Robolectric.buildActivity(DeviceVersionActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("fixes", text(versions, R.id.latest_desc));
        click(versions, R.id.version_upgrade);
        FirmwareOtaUpdateActivity ota = Robolectric.buildActivity(FirmwareOtaUpdateActivity.class,
                shadowOf(versions).getNextStartedActivity()).setup().get();
        shadowOf(app).clearStartedServices();
        click(ota, R.id.ota_update);
        Intent dfu = shadowOf(app).getNextStartedService();
        assertEquals(StartDfuService.class.getName(), dfu.getComponent().getClassName());
        assertEquals(ServerPeer.ROOT + "files/firmware-HB01-HB01_105.zip", dfu.getStringExtra(StartDfuService.EXTRA_URL));

        page.pause().resume();
        idle();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.update_toast).getVisibility());
    }
}
