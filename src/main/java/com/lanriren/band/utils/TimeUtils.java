/*
 * Formats an hour and minute as zero-padded "HH:mm" and parses them back.
 */
package com.lanriren.band.utils;

import java.util.Locale;

/**
 * 时间选择器的 "HH:mm" 文本与小时, 分钟互转
 */
public class TimeUtils {

    public static String getTimeFormat(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    public static int getHour(String time) {
        // "7:05" gives hour 7; any text before the first colon must be a number.
        return Integer.parseInt(time.split(":")[0].trim());
    }

    public static int getMin(String time) {
        // Text without a colon makes index 1 throw ArrayIndexOutOfBoundsException.
        return Integer.parseInt(time.split(":")[1].trim());
    }
}
