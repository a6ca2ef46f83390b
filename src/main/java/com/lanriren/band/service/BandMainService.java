package com.lanriren.band.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lanriren.bandapi.OdmHandle;

/**
 * The band's main service: a started, sticky service that holds the band's handle (OdmHandle), so
 * that while the app runs in the background its answers to the band (time sync on connect, the
 * camera and music commands, rejecting a call) go on, and the system restarts it when it stops it.
 */
public class BandMainService extends Service {

    private static final String TAG = "Jxr35";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "BandMainService.onCreate()");
        OdmHandle.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
