package com.lanriren.band.utils;

import com.lanriren.band.common.AppConfig;

/**
 * 判断当前手环是否属于 DeviceConfig 中的某组型号
 */
public class BandUtils {

    /** True when the band's name or hardware version starts with one of the models. */
    public static boolean support(String[] models) {
        String name = AppConfig.getDeviceName();
        String hwVersion = AppConfig.getCurrentHVersion();
        for (String model : models) {
            if (name.startsWith(model) || hwVersion.startsWith(model)) {
                return true;
            }
        }
        return false;
    }
}
