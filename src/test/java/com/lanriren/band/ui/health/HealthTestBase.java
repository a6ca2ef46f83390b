package com.lanriren.band.ui.health;

import com.lanriren.band.common.AppConfig;
import com.lanriren.band.db.BaseSQLiteDAL;
import com.lanriren.band.http.Calls;
import com.lanriren.band.http.OkHttpUtils;
import com.lanriren.band.http.URLs;
import com.lanriren.bandapi.ConnectedBandTest;
import com.lanriren.peers.ServerPeer;

import org.junit.After;
import org.junit.Before;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * Test base of the health screens: the band stand-in connected (ConnectedBandTest), the app's
 * database, settings and HTTP client set up as MyApplication.init does, and the user signed in
 * on the server stand-in.
 */
public abstract class HealthTestBase extends ConnectedBandTest {

    protected static final String USER = "amy";
    protected ServerPeer server;

    @Before
    public void signIn() throws Exception {
        BaseSQLiteDAL.initDatabase(app);
        AppConfig.initConfig(app);
        OkHttpUtils.initHttp(app);
        server = ServerPeer.start();
        Calls login = new Calls();
        OkHttpUtils.post(URLs.ROOT_URL + "login", "{\"account\":\"" + USER + "\",\"password\":\"pw\"}", login);
        assertEquals(200, login.await().code);
        AppConfig.setDeviceMacAddress(band.getAddress());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Lets the app's background threads run, and the main looper's clock go on 100 ms at a time,
     * until the condition holds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met");
            idleFor(100);
            Thread.sleep(10);
        }
    }
}
