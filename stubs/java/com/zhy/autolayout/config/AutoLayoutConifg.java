/*
 * Stand-in for AutoLayout's config (com.zhy.autolayout, not served): only the members the app
 * calls. The app asks it to size layouts by the device's own screen, which is what Android's
 * layouts already do, so it only keeps that choice.
 */
package com.zhy.autolayout.config;

public class AutoLayoutConifg {

    private static final AutoLayoutConifg sInstance = new AutoLayoutConifg();
    private boolean mUseDeviceSize;

    private AutoLayoutConifg() {
    }

    public static AutoLayoutConifg getInstance() {
        return sInstance;
    }

    public void useDeviceSize() {
        mUseDeviceSize = true;
    }
}
