package com.lanriren.band.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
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
     * Signs in as "amy", as the test's user.
     */
    protected void signedIn() throws InterruptedException {
        final LoginActivity login = signIn("amy", "pw");
        waitFor(login::isFinishing);
        shadowOf(login).getNextStartedActivity();
    }

    /**
     * The screen the activity opened last, set up from its intent.
     */
    protected static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Drags a PickerView up by rows (down when negative) and lets go, as a finger does.
     */
    protected static void drag(View picker, int rows) {
        float y = 100 - rows * 40 * picker.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y, 0));
    }

    /**
     * Chooses metric (0) or imperial (1) units, which no screen of this app sets.
     */
    protected void setSystemUnit(int unit) {
        app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putInt("system_unit", unit).commit();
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
