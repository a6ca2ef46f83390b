package com.lanriren.band.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.lanriren.band.common.AppConfig;
import com.lanriren.band.db.bean.PushMessage;
import com.lanriren.band.ui.activity.HealthHomeActivity;
import com.lanriren.band.ui.activity.HelpActivity;
import com.lanriren.band.ui.activity.LoginActivity;
import com.lanriren.band.ui.activity.MainActivity;
import com.lanriren.band.ui.activity.SignedInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

/**
 * PushMessageService, which the app starts: 10 s on, for a signed-in user, it uploads the push
 * token, fetches the server's messages and posts each as a notification that opens the page its
 * path names (PushMessage.getIntent); while no one is signed in it sends nothing, and a message's
 * page is the sign-in screen.
 */
public class PushMessageServiceTest extends SignedInTest {

    @Test
    public void theTokenIsUploadedAndTheServersMessagesOpenTheirPages() throws Exception {
        // the phone's id, which the app sends as its push token
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "8f3a61c2d94e07b5");
        waitFor(signIn("amy", "pw")::isFinishing);
        server.addPushMessage("amy", "Sleep", "Your night", PushMessage.SLEEP);
        server.addPushMessage("amy", "Oxygen", "Your SpO2", PushMessage.HEALTH_OXYGEN);
        server.addPushMessage("amy", "Help", "New tips", PushMessage.PERSONAL_HELP);
        ServiceController<PushMessageService> service = start();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor(() -> notifications.size() == 3);
        assertEquals("8f3a61c2d94e07b5", server.account("amy").pushTokens.get(0));
        assertTrue(AppConfig.getUploadToken());
        assertOpens(MainActivity.getHeyFragmentIntent(app, 1), "Sleep", notifications.getNotification(110));
        assertOpens(HealthHomeActivity.getHealthActivityIntent(app, 1), "Oxygen", notifications.getNotification(111));
        assertOpens(new Intent(app, HelpActivity.class), "Help", notifications.getNotification(112));
        service.destroy();

        // a destroyed service fetches no more
        server.addPushMessage("amy", "Late", "Tomorrow", PushMessage.SLEEP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
        Thread.sleep(500);
        assertEquals(1, server.account("amy").pendingMessages.size());
    }

    @Test
    public void aSignedOutUserSendsNothingAndIsSentToSignIn() throws Exception {
        server.addPushMessage("amy", "Sleep", "Your night", PushMessage.SLEEP);
        ServiceController<PushMessageService> service = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(server.account("amy").pushTokens.isEmpty());
        assertEquals(1, server.account("amy").pendingMessages.size());
        PushMessage message = new PushMessage();
        message.path = PushMessage.SLEEP;
        assertEquals(LoginActivity.class.getName(), PushMessage.getIntent(app, message).getComponent().getClassName());
        service.destroy();
    }

    /**
     * The service as the app asked for it at its start; its first round comes 10 s later.
     */
    private ServiceController<PushMessageService> start() {
        Intent asked = shadowOf(app).getNextStartedService();
        while (!PushMessageService.class.getName().equals(asked.getComponent().getClassName())) {
            asked = shadowOf(app).getNextStartedService();
        }
        ServiceController<PushMessageService> service = Robolectric.buildService(PushMessageService.class, asked).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return service;
    }

    private static void assertOpens(Intent page, String title, Notification notification) {
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(new Intent(page).setFlags(0).toUri(0), new Intent(opened[opened.length - 1]).setFlags(0).toUri(0));
    }
}
