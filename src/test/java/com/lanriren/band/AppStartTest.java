/*
 * Checks the app's cold start as Robolectric performs it from the manifest. It first reads what
 * MyApplication left behind: the queue of service start requests, the pending job with id 1,
 * AppConfig's context and the image loader's setup. It then opens the launcher activity and checks
 * the selected tab, the permission request and the notification listener's component state.
 */
package com.lanriren.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lanriren.band.common.AppConfig;
import com.lanriren.band.service.BandMainService;
import com.lanriren.band.service.BleConnectService;
import com.lanriren.band.service.HandlerNotifyService;
import com.lanriren.band.service.HeroBandNotificationService;
import com.lanriren.band.service.MyJobService;
import com.lanriren.band.service.PushMessageService;
import com.lanriren.band.service.WatchMmsService;
import com.lanriren.band.ui.activity.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's start as a phone does it: the manifest's Application, MyApplication, asks for its
 * services, schedules its job and sets up its libraries; the launcher's MAIN/LAUNCHER intent opens
 * MainActivity on its first page, which sets the notification listener up again and asks for the
 * services' permissions.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void myApplicationStartsItsServicesAndTheLauncherOpensTheHomePage() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates the manifest's Application before the test body runs, and
        // MyApplication keeps itself as the instance.
        assertSame(MyApplication.getInstance(), app);
        List<String> started = new ArrayList<>();
        // Empties the queue in the order the start requests were made.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(service.getComponent().getClassName());
        }
        // Comparing whole lists also checks the order, and that no other service was asked for.
        assertEquals(Arrays.asList(BleConnectService.class.getName(), WatchMmsService.class.getName(),
                HandlerNotifyService.class.getName(), PushMessageService.class.getName(),
                BandMainService.class.getName()), started);
        // every 30 s, which Android raises to its shortest period
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        // If no job with id 1 is pending, job is null and this line throws instead of failing an
        // assertion.
        assertEquals(MyJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        assertSame(app, AppConfig.getContext());
        assertTrue(ImageLoader.getInstance().isInited());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent resolves to MainActivity through the manifest's MAIN/LAUNCHER
        // filter.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // setup runs the activity through resume, so the first page's tab is already selected
        // here.
        assertTrue(main.findViewById(R.id.main_tab_hey).isSelected());
        // it asks for the permissions the services need
        assertEquals(Arrays.asList(Manifest.permission.READ_SMS, Manifest.permission.ANSWER_PHONE_CALLS),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        // ENABLED rather than DEFAULT shows that the listener component's state was set explicitly
        // while the activity started.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, HeroBandNotificationService.class)));
    }
}
