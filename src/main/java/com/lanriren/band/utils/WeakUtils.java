/*
 * Keeps one shared wake lock across calls: weakPower creates it on first use from the application
 * context and acquires it if it is not held, and sleepPower releases it if it is held.
 */
package com.lanriren.band.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * 测量期间保持唤醒: weakPower 持有唤醒锁, sleepPower 释放
 */
public class WeakUtils {

    private static PowerManager.WakeLock sWakeLock;

    public static synchronized void weakPower(Context context) {
        if (sWakeLock == null) {
            PowerManager manager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            sWakeLock = manager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "band:measure");
        }
        if (!sWakeLock.isHeld()) {
            // The 60-second timeout ends the lock by itself even without sleepPower; a call made
            // while the lock is held does not extend it.
            sWakeLock.acquire(60 * 1000);
        }
    }

    public static synchronized void sleepPower(Context context) {
        if (sWakeLock != null && sWakeLock.isHeld()) {
            sWakeLock.release();
        }
    }
}
