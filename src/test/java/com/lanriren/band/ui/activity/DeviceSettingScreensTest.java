/*
 * Checks the band's settings screens against the simulated band. Each test connects, opens a
 * screen and changes a value by clicks or a time picker, then checks what the band kept. Many
 * tests then clear DeviceCache and reopen the screen to see the value read back from the band.
 * Further tests cover the reset flow with its confirm popup, the common-settings summary, the
 * version screen fed from the cache and AppConfig, and a screen opened while disconnected.
 */
package com.lanriren.band.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanriren.band.R;
import com.lanriren.band.cache.DeviceCache;
import com.lanriren.band.cache.DisturbEntity;
import com.lanriren.band.cache.VersionEntity;
import com.lanriren.band.common.AppConfig;
import com.lanriren.nble.base.BleOperateManager;
import com.lanriren.peers.BandPeer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The band's display, do-not-disturb, time-format, reset, common-settings and version screens.
 */
public class DeviceSettingScreensTest extends DeviceScreenTest {

    /**
     * Finds a TextView under the given root view and returns its text.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void displayReadsTheBandAndWritesOrientationAndRaiseToWake() {
        // The feature set has to be in place before the screen opens for the screen to offer the
        // orientation choice.
        AppConfig.setDeviceFeatures(new HashSet<>(Arrays.asList("horizontal-vertical-screen-switch")));
        connect();
        DeviceDisplayActivity display = open(DeviceDisplayActivity.class);
        // As read from the band: vertical is chosen and the flip row is hidden.
        assertEquals(View.VISIBLE, display.findViewById(R.id.vertical_select).getVisibility());
        assertEquals(View.GONE, display.findViewById(R.id.flip_layout).getVisibility());

        click(display, R.id.horizontal_layout);
        click(display, R.id.right_layout);
        // Choosing horizontal and then right is written as two values.
        assertArrayEquals(new int[]{0, 0}, band.kept("orientation"));
        click(display, R.id.display_switch_toggle);
        // The toggle is written on its own slot.
        assertArrayEquals(new int[]{0}, band.kept("clock"));

        // Clearing the cache makes the reopened screen read the band again, so its marks show what
        // was written.
        DeviceCache.getInstanse().clear();
        DeviceDisplayActivity again = open(DeviceDisplayActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.right_select).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.horizontal_select).getVisibility());
    }

    /**
     * The band's period 22:00 to 07:00 crosses midnight; one that ends later the same day does not.
     */
    @Test
    public void disturbReadsThePeriodAndWritesItOnBack() {
        connect();
        DeviceDisturbActivity mute = open(DeviceDisturbActivity.class);
        // The decor view is the root for the text lookups.
        View screen = mute.getWindow().getDecorView();
        // The period rows stay hidden while do-not-disturb is off.
        assertEquals(View.GONE, mute.findViewById(R.id.left_layout).getVisibility());
        assertEquals("Today 22:00", text(screen, R.id.mute_tx_starttime));
        assertEquals("Next day 07:00", text(screen, R.id.mute_tx_endtime));

        click(mute, R.id.mute_toggle);
        assertEquals(View.VISIBLE, mute.findViewById(R.id.left_layout).getVisibility());
        // The right row edits the end time.
        click(mute, R.id.right_layout);
        pickTime(23, 30);
        // An end time later than the start on the same day is shown as today.
        assertEquals("Today 23:30", text(screen, R.id.mute_tx_endtime));

        // Nothing is written until back is pressed. Then on, 22:00 to 23:30 is sent, and the
        // entity is cached under key 0.
        mute.onBackPressed();
        idle();
        assertArrayEquals(new int[]{1, 22, 0, 23, 30}, band.kept("dnd"));
        assertTrue(mute.isFinishing());
        assertTrue(DeviceCache.getInstanse().get(0) instanceof DisturbEntity);
    }

    @Test
    public void disturbWhoseReadFailedClosesOnBack() {
        connect();
        // Armed before the screen opens, the refusal hits the screen's read.
        band.failNext(0x07);
        DeviceDisturbActivity mute = open(DeviceDisturbActivity.class);
        mute.onBackPressed();
        assertTrue(mute.isFinishing());
    }

    @Test
    public void timeFormatReadsTheBandAndSwitchesBetween12And24Hours() {
        connect();
        DeviceTimeActivity time = open(DeviceTimeActivity.class);
        // The band reads as 24-hour.
        assertEquals(View.VISIBLE, time.findViewById(R.id.time24_icon).getVisibility());
        assertEquals(View.GONE, time.findViewById(R.id.time12_icon).getVisibility());

        click(time, R.id.time12_layout);
        // The 12-hour choice is written as 0, and 24-hour later as 1.
        assertEquals(0, band.kept("timeFormat")[0]);
        // Clearing the cache makes the reopened screen read the format back from the band.
        DeviceCache.getInstanse().clear();
        DeviceTimeActivity again = open(DeviceTimeActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.time12_icon).getVisibility());

        click(again, R.id.time24_layout);
        assertEquals(1, band.kept("timeFormat")[0]);
    }

    @Test
    public void resetClearsWhatTheBandKeepsAndForgetsIt() {
        connect();
        // A saved name and address stand for a bound band, so the reset has something to forget.
        AppConfig.setDeviceName(BandPeer.NAME);
        AppConfig.setDeviceMacAddress(band.getAddress());
        // connecting set the band's clock
        assertEquals(7, band.kept("time").length);
        DeviceResetActivity reset = open(DeviceResetActivity.class);
        // The reset asks for confirmation in a popup window.
        click(reset, R.id.reset_action);
        PopupWindow confirm = shadowOf(app).getLatestPopupWindow();
        confirm.getContentView().findViewById(R.id.btn_true).performClick();
        idle();
        // After the reset, the band's kept clock entry shrinks from seven values to one.
        assertEquals(1, band.kept("time").length);
        // The finish, the disconnect and the forgetting come after a delay, so the looper is
        // advanced by three seconds first.
        idleFor(3000);
        assertTrue(reset.isFinishing());
        assertFalse(BleOperateManager.getInstance(app).isConnected());
        assertEquals("", AppConfig.getDeviceMacAddress());
    }

    @Test
    public void commonSettingsShowTheStatesAndOpenTheScreens() {
        connect();
        // Opening the time screen first puts the band's format into the cache, and the common
        // screen shows it from there.
        open(DeviceTimeActivity.class);
        DeviceCommonActivity common = open(DeviceCommonActivity.class);
        View screen = common.getWindow().getDecorView();
        assertEquals("24-hour", text(screen, R.id.time_format));
        // The row starts the time screen through an intent.
        click(common, R.id.time_settings);
        Intent next = shadowOf(common).getNextStartedActivity();
        assertEquals(DeviceTimeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void versionShowsTheBandsVersions() {
        // The version screen reads the band's versions from cache key 2 and the latest version
        // from AppConfig, so no connection is needed.
        VersionEntity version = new VersionEntity();
        version.hwVersion = "Hey_B1";
        version.fwVersion = "1.0.3";
        DeviceCache.getInstanse().put(2, version);
        AppConfig.setLastVersion("Hey_B1", "1.0.5");
        View screen = open(DeviceVersionActivity.class).getWindow().getDecorView();
        // The three texts are joined so that one assertion checks them all.
        assertEquals("Hey_B1 1.0.3 1.0.5", text(screen, R.id.hardware_version) + " "
                + text(screen, R.id.firmware_version_text) + " " + text(screen, R.id.latest_version));
    }

    @Test
    public void aSettingsScreenOpenedWithTheBandDisconnectedCloses() {
        // Without connect(), the screen finishes at once with the connect-request toast and sends
        // no request.
        DeviceDisturbActivity mute = open(DeviceDisturbActivity.class);
        assertTrue(mute.isFinishing());
        assertEquals(app.getString(R.string.request_connect), ShadowToast.getTextOfLatestToast());
        assertTrue(band.received().isEmpty());
    }
}
