/*
 * The firmware package folder under the common app root, and the screen width in pixels, read once
 * when the class loads.
 */
package com.lanriren.band.common;

import android.content.res.Resources;

/**
 * 常量: 固件升级包目录, 屏幕宽度
 */
public class Constants {

    public static final String APP_DUF = com.lanriren.common.Constant.APP_ROOT + "dfu/";

    public static final int PHONE_SCREEN_WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels;
}
