package com.lanriren.band.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanriren.band.common.AppConfig;
import com.lanriren.band.http.PersistentCookieStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in: the server's answer changes the app's login state.
 */
public class LoginActivityTest extends SignedInTest {

    @Test
    public void signInKeepsTheSessionAndTheProfileAndOpensTheMainScreen() throws Exception {
        final LoginActivity login = signIn("amy", "pw");
        // The reply arrives on another thread, so the looper is run until the screen finishes.
        waitFor(login::isFinishing);
        assertTrue(AppConfig.getCookiesLogin());
        assertTrue(AppConfig.getLoginHistory());
        assertEquals(server.account("amy").id, AppConfig.getUserInfo().getUserId());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordIsRefusedAndChangesNothing() throws Exception {
        signedIn();
        // Clearing the cookies and logging out after a real sign-in makes the signed-out state the
        // starting point.
        new PersistentCookieStore(app).removeAll();
        AppConfig.logout();

        final LoginActivity login = signIn("amy", "wrong");
        // The refusal shows the server's message as a toast.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(AppConfig.getCookiesLogin());
        assertEquals(null, AppConfig.getUserInfo());
    }
}
