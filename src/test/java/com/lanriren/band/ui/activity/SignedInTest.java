package com.lanriren.band.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.lanriren.band.R;
import com.lanriren.peers.ServerPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Test base of the profile screens: the app set up as MyApplication.init does it, with the server
 * stand-in answering.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SignedInTest {

    protected Application app;
    protected ServerPeer server;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ServerPeer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Signs in on the sign-in screen, as the user does.
     */
    protected LoginActivity signIn(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /**
     * Runs the main looper until the condition holds (the server answers on OkHttp's threads).
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
