package com.lanriren.band;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lanriren.band.common.AppConfig;
import com.lanriren.band.event.StopConnectEvent;
import com.lanriren.band.service.BleConnectService;
import com.lanriren.bandapi.OdmHandle;
import com.lanriren.nble.base.BleOperateManager;
import com.lanriren.peers.BandPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test base: the app started by its own Application, MyApplication (database, AppConfig, OkHttp,
 * the BLE manager and OdmHandle, its libraries), a band bound to it (its address and name saved)
 * and in range, and BleConnectService running: it connects to the band and tells the screens of
 * connection changes. The app's other services are left to the tests that use them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BandAppTest {

    protected Application app;
    protected BandPeer band;
    protected BleOperateManager manager;
    protected ServiceController<BleConnectService> bleConnectService;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        // static singletons outlive each test's app: the band's handle is made for this app's manager
        OdmHandle.reset();
        manager = BleOperateManager.getInstance(app);
        OdmHandle.getInstance(app);
        band = BandPeer.install();
        AppConfig.setDeviceMacAddress(band.getAddress());
        AppConfig.setDeviceName(BandPeer.NAME);
        // of the services the app asked to start, BleConnectService runs; the tests start the others they use
        shadowOf(app).clearStartedServices();
        bleConnectService = Robolectric.buildService(BleConnectService.class).create().startCommand(0, 1);
        waitFor(() -> manager.isConnected());
    }

    /**
     * BleConnectService is told to stop trying, then destroyed, which ends its reconnect thread.
     */
    @After
    public void stopApp() {
        de.greenrobot.event.EventBus.getDefault().post(new StopConnectEvent(true));
        bleConnectService.destroy();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper 100 ms of its clock at a time, letting the app's other threads work,
     * until the condition holds (at most 30 s).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idleFor(100);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
