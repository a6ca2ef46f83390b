/*
 * Writes settings through AppConfig, DeviceCache and PersistentCookieStore. It then acts out a new
 * process by dropping the framework's loaded SharedPreferences and setting AppConfig up again, so
 * every read afterwards comes from the files on disk. A second test checks that logout resets
 * account values to their defaults while the band's MAC address stays.
 */
package com.lanriren.band.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanriren.band.cache.DeviceCache;
import com.lanriren.band.cache.VersionEntity;
import com.lanriren.band.http.PersistentCookieStore;
import com.lanriren.band.http.URLs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Collections;
import java.util.Map;

/**
 * The settings and band values the jobs rely on survive a restart of the app's process.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    /**
     * The Robolectric application, fresh for each test.
     */
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
    }

    /** A new process reads SharedPreferences from disk again: drop the loaded ones. */
    private void restartProcess() throws Exception {
        // ContextImpl.sSharedPrefsCache is a private static framework field reached by reflection.
        // On an SDK without it, getDeclaredField throws NoSuchFieldException.
        Field cache = Class.forName("android.app.ContextImpl").getDeclaredField("sSharedPrefsCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // AppConfig is set up again with the app, as at process start, only after the cache is
        // gone.
        AppConfig.initConfig(mApp);
    }

    @Test
    public void settingsAndBandValuesSurviveARestart() throws Exception {
        AppConfig.setDeviceName("C80");
        AppConfig.setDeviceMacAddress("AA:BB:CC:DD:EE:FF");
        AppConfig.setSyncRateId(250);
        AppConfig.setSyncRealRateTime(123456789L);
        AppConfig.setDistanceTarget(8);
        AppConfig.setAlarmName(1, "Gym");
        AppConfig.setDeviceFeatures(Collections.singleton("sport-plus"));
        VersionEntity version = new VersionEntity();
        version.hwVersion = "C80";
        version.fwVersion = "1.2.0";
        // DeviceCache holds mixed values by integer key: a VersionEntity under 2 and a plain
        // number under 3. Both are read back after the restart.
        DeviceCache.getInstanse().put(2, version);
        DeviceCache.getInstanse().put(3, 80);
        // A cookie stored for the server's root URL is what makes getCookiesLogin report true
        // after the restart.
        new PersistentCookieStore(mApp).add(URI.create(URLs.ROOT_URL), new HttpCookie("session", "abc"));

        restartProcess();

        assertEquals("C80", AppConfig.getDeviceName());
        assertEquals("AA:BB:CC:DD:EE:FF", AppConfig.getDeviceMacAddress());
        assertEquals(250, AppConfig.getSyncRateId());
        assertEquals(123456789L, AppConfig.getSyncRealRateTime());
        assertEquals(8, AppConfig.getDistanceTarget());
        assertEquals("Gym", AppConfig.getAlarmName(1));
        assertTrue(AppConfig.getDeviceFeatures().contains("sport-plus"));
        assertEquals("1.2.0", ((VersionEntity) DeviceCache.getInstanse().get(2)).fwVersion);
        assertEquals(80, DeviceCache.getInstanse().get(3));
        assertTrue(AppConfig.getCookiesLogin());

        // a disconnect clears the band's values; its versions stay for the upgrade prompt
        DeviceCache.getInstanse().clear();
        // After clear, the key 2 entry stays gone across a restart. AppConfig still reports the
        // hardware and firmware versions from that VersionEntity.
        restartProcess();
        assertNull(DeviceCache.getInstanse().get(2));
        assertEquals("C80", AppConfig.getCurrentHVersion());
        assertEquals("1.2.0", AppConfig.getCurrentRomVersion());
    }

    /** Logout drops the account's data and keeps the bound band. */
    @Test
    public void logoutClearsTheAccountOnly() {
        // The MAC address is set first, so the last check can show that logout leaves it alone.
        AppConfig.setDeviceMacAddress("AA:BB:CC:DD:EE:FF");
        AppConfig.setSyncFatigueId(40);
        AppConfig.setCalorieTarget(1500);
        AppConfig.setNickName("amy");
        AppConfig.logout();
        assertEquals(0, AppConfig.getSyncFatigueId());
        // After logout the calorie target is 500, replacing the 1500 set above. The fatigue sync
        // id falls back to 0 and the nickname to empty.
        assertEquals(500, AppConfig.getCalorieTarget());
        assertEquals("", AppConfig.getNickName());
        assertNull(AppConfig.getUserInfo());
        assertFalse(AppConfig.getLoginHistory());
        assertEquals("AA:BB:CC:DD:EE:FF", AppConfig.getDeviceMacAddress());
    }
}
