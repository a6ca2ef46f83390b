package com.lanriren.band.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.util.Log;

/**
 * The job MyApplication schedules every 30 s: starts again the app's long-running services that
 * the system has stopped (a running one only gets another start command).
 */
public class MyJobService extends JobService {

    private static final String TAG = "Jxr35";

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(TAG, "MyJobService -> onStartJob..");
        for (Class<?> service : new Class<?>[]{BleConnectService.class, HandlerNotifyService.class,
                BandMainService.class, WatchMmsService.class}) {
            try {
                startService(new Intent(this, service));
            } catch (IllegalStateException e) {
                // From Android 8 on, an app in the background may not start services.
                Log.i(TAG, "MyJobService -> " + service.getSimpleName() + " not started: " + e);
            }
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
