package com.lanriren.band.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.widget.Switch;

import com.lanriren.band.BandAppTest;
import com.lanriren.band.R;
import com.lanriren.band.ui.activity.IntelligentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

/**
 * The services MyApplication starts, working with the band: BleConnectService keeps the bound
 * band connected and warns when it is lost, as the anti-lost screen asks; a notification another app posts reaches the band
 * through HeroBandNotificationService and HandlerNotifyService.
 */
public class StartServicesTest extends BandAppTest {

    @Test
    public void bleConnectServiceConnectsTheBoundBandAndWarnsWhenItIsLost() {
        assertTrue(band.isConnected());
        // the user turns the anti-lost reminder on, warning by notification only
        ActivityController<IntelligentActivity> settings = Robolectric.buildActivity(IntelligentActivity.class).setup();
        ((Switch) settings.get().findViewById(R.id.intelligent_toggle)).setChecked(true);
        ((Switch) settings.get().findViewById(R.id.intelligent_notif_toggle)).setChecked(true);
        settings.pause().stop().destroy();
        band.disconnect();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getNotification(3) != null);
        Notification lost = shadowOf(nm).getNotification(3);
        assertEquals(app.getString(R.string.out_of_distance), lost.extras.getString(Notification.EXTRA_TEXT));

        // a service the system recreates after destroying it: the destroyed one's reconnect thread ends
        long threads = reconnectThreads();
        Robolectric.buildService(BleConnectService.class).create().startCommand(0, 1).destroy();
        waitFor(() -> reconnectThreads() == threads);
    }

    private static long reconnectThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().startsWith(BleConnectService.class.getName() + "$"))).count();
    }

    @Test
    public void aPostedNotificationReachesTheBand() {
        ServiceController<HandlerNotifyService> handler = Robolectric.buildService(HandlerNotifyService.class).create();
        HeroBandNotificationService listener = Robolectric.buildService(HeroBandNotificationService.class).create().get();
        Notification notification = new Notification();
        notification.tickerText = "Amy(Family):see you at 8";
        listener.onNotificationPosted(new StatusBarNotification("com.tencent.mobileqq", "com.tencent.mobileqq", 7, null,
                Process.myUid(), Process.myPid(), notification, Process.myUserHandle(), null, System.currentTimeMillis()));
        waitFor(() -> band.message(2) != null);
        assertEquals("Amy:see you at 8", band.message(2));
        handler.destroy();
    }
}
