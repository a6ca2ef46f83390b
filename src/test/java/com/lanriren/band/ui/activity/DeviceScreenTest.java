package com.lanriren.band.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.lanriren.band.service.MyConnModel;
import com.lanriren.bandapi.OdmHandle;
import com.lanriren.nble.base.BleOperateManager;
import com.lanriren.peers.BandPeer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Test base of the band's screens: the app started as MyApplication, the band in range and, after
 * connect(), connected the way DeviceBindActivity connects it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceScreenTest {

    protected Application app;
    protected BandPeer band;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        OdmHandle.reset();
        OdmHandle.getInstance(app);
        band = BandPeer.install();
    }

    protected void connect() {
        BleOperateManager manager = BleOperateManager.getInstance(app);
        manager.setConnModel(new MyConnModel(null, null, false));
        manager.connectDirectly(band.getAddress());
        idle();
        assertTrue(manager.isConnected());
    }

    /**
     * Opens the screen as the system does (created, started, resumed) and lets the band answer.
     */
    protected <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Sets the time picker that the screen opened to hour:minute and confirms it.
     */
    protected static void pickTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
