package com.lanriren.band.common;

/**
 * 手环型号配置: 各项是型号 (设备名或硬件版本) 的前缀, BandUtils.support 判断当前手环
 */
public class DeviceConfig {

    /** Names a band advertises that the bind page lists. */
    public static final String[] sFILTER_PREFIX = {"Hey", "C80", "T80", "T95"};

    /** Bands with a fourth home style: the styles of the page are sent as 1 to 3. */
    public static final String[] sDISPLAY_STYLE_FOUR = {"C80"};

    /** Bands that report their home style counting from 1. */
    public static final String[] STYLE_INDEX_FROM_1 = {"C80"};
}
