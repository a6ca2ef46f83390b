/*
 * Decides whether newer firmware exists and whether the upgrade notice should be shown. It
 * compares the current ROM version from AppConfig with the latest version stored for the current
 * hardware version. The notice also needs a live Bluetooth connection and neither the description
 * nor the upgrade button already clicked.
 */
package com.lanriren.band.dfu;

import android.text.TextUtils;

import com.lanriren.band.MyApplication;
import com.lanriren.band.common.AppConfig;
import com.lanriren.nble.base.BleOperateManager;

public class DeviceInfoHelper {

	/**
	 * Only the part after the last underscore is compared, as an integer: "A_12" against "A_15"
	 * gives true, and equal or lower numbers give false. Empty input, or a number that fails to
	 * parse, also gives false.
	 */
	public static boolean compareVersion(String currVersion, String recentVersion) {
        boolean isNeedUpdated = false;
        if (TextUtils.isEmpty(currVersion) || TextUtils.isEmpty(recentVersion)) {
            return isNeedUpdated;
        }
        currVersion = currVersion.trim();
        recentVersion = recentVersion.trim();
        String[] currParts = currVersion.split("_");
        String[] recentParts = recentVersion.split("_");
        try {
            int serverV = Integer.parseInt(recentParts[recentParts.length - 1]);
            int currV = Integer.parseInt(currParts[currParts.length - 1]);
            if (serverV > currV) {
                isNeedUpdated = true;
            }
        } catch (Exception e) {
        }
        return isNeedUpdated;
    }
    public static String getCurrentVersion() {
        return AppConfig.getCurrentRomVersion();
    }

    public static String getLatestVersion() {
        return AppConfig.getLastVersion(AppConfig.getCurrentHVersion());
    }

    public static boolean isNeedUpdated() {
        boolean isNeedUpdated = DeviceInfoHelper.compareVersion(getCurrentVersion(), getLatestVersion());
        return isNeedUpdated;
    }

    public static boolean isNoticeNeedShow() {
        boolean isNoticeNeedShow = false;
        boolean isConnected = BleOperateManager.getInstance(MyApplication.getInstance()).isConnected();
        // The version comparison runs only while connected; when disconnected the result is false.
        if (isConnected) {
            isNoticeNeedShow = DeviceInfoHelper.isNeedUpdated() && !AppConfig.getLatestDescClicked() && !AppConfig.getUpgradeButtonClicked();

        }
        return isNoticeNeedShow;
    }
}
