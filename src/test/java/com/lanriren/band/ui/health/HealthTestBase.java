package com.lanriren.band.ui.health;

import com.lanriren.band.common.AppConfig;
import com.lanriren.band.http.Calls;
import com.lanriren.band.http.OkHttpUtils;
import com.lanriren.band.http.URLs;
import com.lanriren.bandapi.ConnectedBandTest;
import com.lanriren.peers.ServerPeer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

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
        for (int i = 0; !condition.call(); i++) {
            if (i > 2000) throw new AssertionError("condition not met");
            idleFor(100);
            Thread.sleep(10);
        }
    }

    /**
     * Clicks the button with this text in a view tree (a dialog's buttons have no ids).
     */
    protected static boolean clickButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickButton(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Whether the band received a frame that starts with these bytes.
     */
    protected boolean bandReceived(int... start) {
        for (byte[] frame : band.received()) {
            boolean same = true;
            for (int i = 0; i < start.length; i++) same &= (frame[i] & 0xFF) == start[i];
            if (same) return true;
        }
        return false;
    }
}
