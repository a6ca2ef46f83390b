/*
 * Runs the app's server calls end to end over HTTP against a ServerPeer started before each test.
 * setUp logs in as amy, so later requests carry the login cookie, and sets the band's MAC address.
 * Each test then calls an OkHttpUtils method or an api impl, waits on a latch or a Calls object,
 * and checks both the callback's data and the records ServerPeer holds. Uploads are checked by
 * reading them back through HeyHealthApiImpl's sync calls, which return a page and a cursor.
 */
package com.lanriren.band.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.lanriren.band.common.AppConfig;
import com.lanriren.band.db.bean.BloodPressure;
import com.lanriren.band.db.bean.Fatigue;
import com.lanriren.band.db.bean.HeartRate;
import com.lanriren.band.db.bean.RealRate;
import com.lanriren.band.db.bean.TimingHeartRate;
import com.lanriren.band.db.bean.UserInfo;
import com.lanriren.band.db.sqlitedal.HeartRateDAL;
import com.lanriren.band.models.DeviceFeatures;
import com.lanriren.band.ui.api.BloodPressApi;
import com.lanriren.band.ui.api.FatigueApi;
import com.lanriren.band.ui.api.HeartRateApi;
import com.lanriren.band.ui.api.HeyHealthApi;
import com.lanriren.band.ui.api.RealRateApi;
import com.lanriren.band.ui.api.TimingHeartRateApi;
import com.lanriren.band.ui.api.impl.BloodPressureApiImpl;
import com.lanriren.band.ui.api.impl.FatigueApiImpl;
import com.lanriren.band.ui.api.impl.HeartRateApiImpl;
import com.lanriren.band.ui.api.impl.HeyHealthApiImpl;
import com.lanriren.band.ui.api.impl.RealRateApiImpl;
import com.lanriren.band.ui.api.impl.TimingHeartRateApiImpl;
import com.lanriren.peers.ServerPeer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The server APIs the jobs use, through OkHttpUtils and the api impls, against the server
 * stand-in, as MyApplication.init sets them up.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    private ServerPeer mPeer;

    @Before
    public void setUp() throws Exception {
        // The peer must be listening before the login post below.
        mPeer = ServerPeer.start();
        Calls login = new Calls();
        OkHttpUtils.post(URLs.ROOT_URL + "login", "{\"account\":\"amy\",\"password\":\"pw\"}", login);
        assertEquals(200, login.await().code);
        // A 200 alone does not prove a session; this checks that the login cookie was stored,
        // which every later call relies on.
        assertTrue(AppConfig.getCookiesLogin());
        // The same address the test records carry as their device id.
        AppConfig.setDeviceMacAddress("AA:BB:CC:DD:EE:FF");
    }

    @After
    public void tearDown() {
        mPeer.stop();
    }

    /**
     * Builds a heart-rate record at the given time and value; the false flag keeps it in
     * dal.query(false), the unsynced query, until it is marked synced.
     */
    private static HeartRate rate(long time, int value) {
        return new HeartRate(null, "Hey_BAND", "AA:BB:CC:DD:EE:FF", time, value, false);
    }

    /** Unsynced rates go up and are marked synced; another phone pages them back by the cursor. */
    @Test
    public void heartRatesUploadThenSyncBackByCursor() throws Exception {
        final HeartRateDAL dal = new HeartRateDAL();
        dal.insertOrUpdateAll(Arrays.asList(rate(1000, 60), rate(2000, 70), rate(3000, 80)));
        final CountDownLatch uploaded = new CountDownLatch(1);
        // Uploads the three unsynced rows that query(false) returns, together with the current
        // sync cursor.
        new HeartRateApiImpl().uploadHeartRates(dal.query(false), AppConfig.getSyncRateId(), new HeartRateApi.DataListener() {
            @Override
            public void onUploadSuccess(List<HeartRate> list) {
                // The listener, not the api, marks the rows synced and saves them back; without
                // this the assertion below would still find three unsynced rows.
                for (HeartRate r : list) r.setIsSync(true);
                dal.insertOrUpdateAll(list);
                uploaded.countDown();
            }

            @Override
            public void onUploadFailed() {
            }
        });
        Calls.await(uploaded);
        assertTrue(dal.query(false).isEmpty());
        // ServerPeer holds one record per uploaded row under the account's heart-rates collection.
        assertEquals(3, mPeer.records("amy", "heart-rates").size());

        // a fresh phone: empty table, cursor 0, pages of two as the sync presenter loops
        dal.deleteAll();
        int pages = 0;
        // Each round asks for at most two records after the cursor, and the loop ends when a round
        // returns the cursor it was given. With three records, round one brings 1000 and 2000 and
        // a new cursor, round two brings 3000, and round three returns the cursor unchanged, so
        // pages ends at 2.
        while (true) {
            // Success always overwrites this, so -1 remains only if the failure callback ran.
            final AtomicLong cursor = new AtomicLong(-1);
            final AtomicReference<List<HeartRate>> page = new AtomicReference<>();
            final CountDownLatch done = new CountDownLatch(1);
            new HeyHealthApiImpl().syncHeartRate(AppConfig.getSyncRateId(), 2, new HeyHealthApi.HeartRateListener() {
                @Override
                public void onLoadHeartRateSuccess(List<HeartRate> list, long maxUuid) {
                    page.set(list);
                    cursor.set(maxUuid);
                    done.countDown();
                }

                @Override
                public void onLoadHeartRateFailed() {
                    done.countDown();
                }
            });
            Calls.await(done);
            // Checked before saving and counting, so the final round that finds nothing newer does
            // not add to pages.
            if (AppConfig.getSyncRateId() == cursor.get()) break;
            // Stored in AppConfig because the next round reads its cursor from getSyncRateId.
            AppConfig.setSyncRateId(cursor.get());
            dal.insertOrUpdateAll(page.get());
            pages++;
        }
        assertEquals(2, pages);
        assertEquals(3, dal.getCount());
        // Rows that come back keep their values by time: the row at 2000 is 70, as uploaded.
        assertEquals(70, dal.query(2000).getValue());
        // Records from the server arrive marked synced, so none is queued for upload again.
        assertTrue(dal.query(false).isEmpty());
    }

    /** Pressure and fatigue keep their values through their own keys (sbp/dbp, score). */
    @Test
    public void pressureAndFatigueRoundTrip() throws Exception {
        // Counts two because both uploads run at once and either may finish first.
        final CountDownLatch uploaded = new CountDownLatch(2);
        // After the address come the time 1000, then 80 and 120; the sync below reads 80 back as
        // dbp and 120 as sbp.
        new BloodPressureApiImpl().uploadBloodPressure(Collections.singletonList(
                new BloodPressure(null, "Hey_BAND", "AA:BB:CC:DD:EE:FF", 1000, 80, 120, false)), 0, new BloodPressApi.DataListener() {
            @Override
            public void onUploadSuccess(List<BloodPressure> list) {
                uploaded.countDown();
            }

            // A failed upload never counts down, so the test then fails through the 20-second
            // timeout in Calls.await rather than through an assertion.
            @Override
            public void onUploadFailed() {
            }
        });
        new FatigueApiImpl().uploadFatigues(Collections.singletonList(
                new Fatigue(null, "Hey_BAND", "AA:BB:CC:DD:EE:FF", 1000, 42, false)), 0, new FatigueApi.DataListener() {
            @Override
            public void onUploadSuccess(List<Fatigue> list) {
                uploaded.countDown();
            }

            @Override
            public void onUploadFailed() {
            }
        });
        Calls.await(uploaded);

        final AtomicReference<BloodPressure> pressure = new AtomicReference<>();
        final AtomicReference<Fatigue> fatigue = new AtomicReference<>();
        final CountDownLatch synced = new CountDownLatch(2);
        HeyHealthApiImpl api = new HeyHealthApiImpl();
        // Cursor 0 with a page size of 100 starts from the beginning, so the one uploaded record
        // is first.
        api.syncBloodPressure(0, 100, new HeyHealthApi.BloodPressureListener() {
            @Override
            public void onLoadBloodPressureSuccess(List<BloodPressure> list, long maxUuid) {
                pressure.set(list.get(0));
                synced.countDown();
            }

            @Override
            public void onLoadBloodPressureFailed() {
            }
        });
        api.syncFatigue(0, 100, new HeyHealthApi.FatigueListener() {
            @Override
            public void onLoadFatigueSuccess(List<Fatigue> list, long maxUuid) {
                fatigue.set(list.get(0));
                synced.countDown();
            }

            @Override
            public void onLoadFatigueFailed() {
            }
        });
        Calls.await(synced);
        // Compared as doubles with zero tolerance.
        assertEquals(120, pressure.get().getSbp(), 0);
        assertEquals(80, pressure.get().getDbp(), 0);
        // The copy read back is flagged synced, although it was uploaded with false.
        assertTrue(pressure.get().getIsSync());
        assertEquals(42, fatigue.get().getValue());
    }

    /** A real-time measurement goes up with its samples and pages back by update time. */
    @Test
    public void realRateUploadAndSyncByTime() throws Exception {
        RealRate rate = new RealRate();
        rate.setDeiveType("Hey_BAND");
        rate.setDeviceId("AA:BB:CC:DD:EE:FF");
        rate.setStartTime(5000);
        rate.setEndTime(7000);
        // Sample times and values travel as comma-joined strings, paired by position.
        rate.setTimeString("5000,6000");
        rate.setValueString("72,75");
        final AtomicReference<RealRate> uploaded = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        new RealRateApiImpl().uploadRealRate(rate, new RealRateApi.DataListener() {
            @Override
            public void onUploadSuccess(RealRate r) {
                uploaded.set(r);
                done.countDown();
            }

            @Override
            public void onUploadFailed() {
                done.countDown();
            }
        });
        Calls.await(done);
        // The listener hands back an object equal to the one sent.
        assertEquals(rate, uploaded.get());
        // a measurement another phone sent without its samples
        mPeer.addRecord("amy", "real-rates", new JSONObject().put("device-id", "AA:BB:CC:DD:EE:00").put("start-time", 8000));

        final AtomicReference<List<RealRate>> page = new AtomicReference<>();
        final AtomicLong cursor = new AtomicLong();
        final CountDownLatch synced = new CountDownLatch(1);
        // Real rates page by update time, so the cursor returned is the newest record's update
        // time.
        new HeyHealthApiImpl().syncRealRate(0, 100, new HeyHealthApi.RealRateListener() {
            @Override
            public void onLoadRealRateSuccess(List<RealRate> list, long maxUuid) {
                page.set(list);
                cursor.set(maxUuid);
                synced.countDown();
            }

            @Override
            public void onLoadRealRateFailed() {
            }
        });
        Calls.await(synced);
        RealRate back = page.get().get(0);
        assertEquals("5000,6000", back.getTimeString());
        // Values come back as decimals, so 72 returns as 72.0, while the times keep their integer
        // form.
        assertEquals("72.0,75.0", back.getValueString());
        assertEquals(7000, back.getEndTime());
        // The record added without samples comes back with an empty value string and does not fail
        // the page.
        assertEquals("", page.get().get(1).getValueString());
        // The record added last is second in the page and sets the cursor, because it is the
        // newest by update time.
        assertEquals(page.get().get(1).getUpdateTime(), cursor.get());

        final CountDownLatch list = new CountDownLatch(1);
        final AtomicBoolean ok = new AtomicBoolean();
        // The values string "60,61" is stored on the server unchanged under the key values, as the
        // check below reads it.
        new TimingHeartRateApiImpl().uploadHeartRateList(Collections.singletonList(new TimingHeartRate(null, "2019-03-01",
                "0,1", "60,61", "AA:BB:CC:DD:EE:FF", "Hey_BAND", 5, 0, false)), new TimingHeartRateApi.UploadListListener() {
            @Override
            public void onUploadSuccess(List<TimingHeartRate> l) {
                ok.set(true);
                list.countDown();
            }

            @Override
            public void onUploadFailed() {
                list.countDown();
            }
        });
        Calls.await(list);
        assertTrue(ok.get());
        assertEquals("60,61", mPeer.records("amy", "timing-heart-rates").get(0).getString("values"));
    }

    /** The bind page's calls: add, list, report versions, delete. */
    @Test
    public void devicesAddListUpdateDelete() throws Exception {
        Calls add = new Calls();
        OkHttpUtils.addDevice("Hey_BAND", "C80", "AA:BB:CC:DD:EE:FF", "", add);
        assertEquals(200, add.await().code);
        Calls list = new Calls();
        OkHttpUtils.listDevice(list);
        // The list body is a JSON array of device objects keyed by device-id.
        assertEquals("AA:BB:CC:DD:EE:FF", new JSONArray(list.await().body).getJSONObject(0).getString("device-id"));

        Calls update = new Calls();
        // Only the model and the version are passed; the server records the version on the
        // account's one device as firmware-version.
        OkHttpUtils.updateDevice("C80", "1.2.0", update);
        assertEquals(200, update.await().code);
        assertEquals("1.2.0", mPeer.account("amy").devices.get(0).getString("firmware-version"));

        Calls delete = new Calls();
        OkHttpUtils.deleteDevice("Hey_BAND", "AA:BB:CC:DD:EE:FF", delete);
        assertEquals(200, delete.await().code);
        assertTrue(mPeer.account("amy").devices.isEmpty());
        Calls again = new Calls();
        // Deleting a device that is already gone gives 404, which still arrives through
        // onResponse, with that code.
        OkHttpUtils.deleteDevice("Hey_BAND", "AA:BB:CC:DD:EE:FF", again);
        assertEquals(404, again.await().code);
    }

    /** Features land in AppConfig; firmware, band files and the AGPS file come from the server. */
    @Test
    public void deviceFeaturesFirmwareAndFiles() throws Exception {
        // Four feature keys for the C80 model; two of them carry options, one as an array of
        // styles and one as an object of sizes.
        mPeer.setDeviceFeatures("C80", new JSONArray("[{\"key\":\"sport-plus\"},{\"key\":\"spo2\"},"
                + "{\"key\":\"home-style-switch\",\"options\":[{\"type\":1,\"image\":\"ic_style_big\"}]},"
                + "{\"key\":\"diy-personalized-page\",\"options\":{\"width\":240,\"height\":240}}]"));
        final CountDownLatch fetched = new CountDownLatch(1);
        // Fetches C80's features for version 1.0.0; the listener runs once they are parsed and
        // stored, so the DeviceFeatures checks below read the new values.
        DeviceFeatures.updateDeviceFeatures("C80", "1.0.0", new DeviceFeatures.DeviceFeaturesFechedListener() {
            @Override
            public void onDeviceFeaturesFeched() {
                fetched.countDown();
            }
        });
        Calls.await(fetched);
        assertTrue(DeviceFeatures.isSupportSport());
        // No blood-pressure key was listed, so that support is off and its level reads -1.
        assertFalse(DeviceFeatures.isSupportBloodPressure());
        assertEquals(-1, DeviceFeatures.getBloodLevel());
        assertEquals("ic_style_big", DeviceFeatures.getHomeStyleSwitchOptions().get(0).getImage());
        assertEquals(240, DeviceFeatures.getDiyPersonalizedPageWidth());

        // Sets the latest version 1.3.0 with a limit of 1.1.0, release notes and a three-byte
        // image.
        mPeer.setFirmware("C80", "1.3.0", "1.1.0", "fixes", new byte[]{1, 2, 3});
        Calls latest = new Calls();
        OkHttpUtils.getRecentVersion(latest, "C80", "1.0.0");
        JSONObject firmware = new JSONObject(latest.await().body);
        assertEquals("1.3.0", firmware.getString("version"));
        assertEquals("1.1.0", firmware.getString("limit"));
        // The download address in the answer serves the stored image bytes.
        assertArrayEquals(new byte[]{1, 2, 3}, read(firmware.getString("download-url")));
        Calls none = new Calls();
        // No firmware was set for T80, so the answer is a 404 whose JSON body holds a message.
        OkHttpUtils.getRecentVersion(none, "T80", "1.0.0");
        assertEquals(404, none.await().code);
        assertTrue(new JSONObject(none.body).has("message"));

        mPeer.putFile("font.bin", new byte[]{9, 8});
        Calls files = new Calls();
        // Asks for one stored file and one absent file; only the stored one is listed, with a url
        // that serves its bytes.
        OkHttpUtils.loadDeviceFiles(Arrays.asList("font.bin", "missing.bin"), files);
        JSONArray list = new JSONArray(files.await().body);
        assertEquals(1, list.length());
        assertArrayEquals(new byte[]{9, 8}, read(list.getJSONObject(0).getString("url")));

        mPeer.setAgps(new byte[]{7});
        // A plain URL fetch of the AGPS download address returns the bytes just given to
        // ServerPeer.
        assertArrayEquals(new byte[]{7}, read("http://offline-live1.services.u-blox.com/GetOfflineData.ashx?token=T;gnss=gps"));
    }

    /**
     * Reads the whole resource byte by byte over a plain URL connection, outside OkHttp.
     */
    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) out.write(b);
            return out.toByteArray();
        }
    }

    /** The push service's calls: the token is kept, pending messages come once. */
    @Test
    public void pushTokenAndMessages() throws Exception {
        Calls token = new Calls();
        // Afterwards the account holds exactly one push token.
        OkHttpUtils.addPushToken(RuntimeEnvironment.getApplication(), token);
        assertEquals(200, token.await().code);
        assertEquals(1, mPeer.account("amy").pushTokens.size());

        // The last argument comes back as the message's path and the third as its content.
        mPeer.addPushMessage("amy", "Sleep", "Your night", "app://sleep");
        Calls messages = new Calls();
        OkHttpUtils.getPushMessage(messages);
        JSONObject message = new JSONArray(messages.await().body).getJSONObject(0);
        assertEquals("app://sleep", message.getString("path"));
        assertEquals("Your night", message.getString("content"));
        Calls again = new Calls();
        OkHttpUtils.getPushMessage(again);
        // A second fetch returns an empty array, so each pending message is handed out once.
        assertEquals(0, new JSONArray(again.await().body).length());
    }

    /** The profile page's calls: the edited profile and the head picture reach the server. */
    @Test
    public void profileAndHeadPicture() throws Exception {
        UserInfo user = new UserInfo();
        user.setUserId(1);
        user.setNickname("amy");
        user.setWeight("65000");
        AppConfig.setUserInfo(user);
        // The nickname set here, not the user info's, is the one the server receives.
        AppConfig.setNickName("Amy B");
        Calls info = new Calls();
        OkHttpUtils.updateInfo(info);
        assertEquals(200, info.await().code);
        assertEquals("Amy B", mPeer.account("amy").profile.getString("nickname"));
        assertEquals("65000", mPeer.account("amy").profile.getString("weight"));

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{5, 6, 7});
        }
        Calls upload = new Calls();
        // The answer names a head-pic-url, from which the uploaded bytes can be read back.
        OkHttpUtils.uploadImage(file, upload);
        String url = new JSONObject(upload.await().body).getString("head-pic-url");
        assertArrayEquals(new byte[]{5, 6, 7}, read(url));

        Calls time = new Calls();
        // A post to the root with an empty body answers with a positive time field.
        OkHttpUtils.post(URLs.ROOT_URL, "", time);
        assertTrue(new JSONObject(time.await().body).getLong("time") > 0);
    }

    /** A server error, a logged-out request and an unreachable server reach the failure branches. */
    @Test
    public void failuresReachTheFailureBranches() throws Exception {
        // Only /heart-rates answers 500, and both the upload and the sync below hit it.
        mPeer.failPath("/heart-rates", 500);
        final AtomicBoolean uploadFailed = new AtomicBoolean();
        final AtomicBoolean syncFailed = new AtomicBoolean();
        final CountDownLatch done = new CountDownLatch(2);
        new HeartRateApiImpl().uploadHeartRates(Collections.singletonList(rate(1000, 60)), 0, new HeartRateApi.DataListener() {
            @Override
            public void onUploadSuccess(List<HeartRate> list) {
                done.countDown();
            }

            @Override
            public void onUploadFailed() {
                uploadFailed.set(true);
                done.countDown();
            }
        });
        new HeyHealthApiImpl().syncHeartRate(0, 100, new HeyHealthApi.HeartRateListener() {
            @Override
            public void onLoadHeartRateSuccess(List<HeartRate> list, long maxUuid) {
                done.countDown();
            }

            @Override
            public void onLoadHeartRateFailed() {
                syncFailed.set(true);
                done.countDown();
            }
        });
        Calls.await(done);
        assertTrue(uploadFailed.get());
        assertTrue(syncFailed.get());
        // The failed sync leaves the cursor at 0.
        assertEquals(0, AppConfig.getSyncRateId());

        // Clearing the stored cookies logs the user out: getCookiesLogin turns false and the next
        // call gets a 401.
        new PersistentCookieStore(RuntimeEnvironment.getApplication()).removeAll();
        assertFalse(AppConfig.getCookiesLogin());
        Calls list = new Calls();
        OkHttpUtils.listDevice(list);
        assertEquals(401, list.await().code);

        // With the server stopped the connection itself fails, and the api reports onUploadFailed
        // just as it did for the 500.
        mPeer.stop();
        final AtomicBoolean unreachable = new AtomicBoolean();
        final CountDownLatch failed = new CountDownLatch(1);
        new HeartRateApiImpl().uploadHeartRates(Collections.singletonList(rate(1000, 60)), 0, new HeartRateApi.DataListener() {
            @Override
            public void onUploadSuccess(List<HeartRate> list) {
                failed.countDown();
            }

            @Override
            public void onUploadFailed() {
                unreachable.set(true);
                failed.countDown();
            }
        });
        Calls.await(failed);
        assertTrue(unreachable.get());
    }
}
