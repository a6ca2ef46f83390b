/*
 * Converts between int arrays and comma-separated text; stringToIntArray reads back what
 * intArrayToString writes.
 */
package com.lanriren.band.utils;

import android.text.TextUtils;

/**
 * 字符串工具: 数组与逗号分隔字符串互转
 */
public class StringUtils {

    /**
     * {1, 2, 3} gives "1,2,3"; an empty array gives "".
     */
    public static String intArrayToString(int[] values) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            // A comma goes only between values, so there is no trailing comma.
            if (i > 0) builder.append(',');
            builder.append(values[i]);
        }
        return builder.toString();
    }

    /**
     * "1,2,3" gives {1, 2, 3}; null or "" gives an empty array.
     */
    public static int[] stringToIntArray(String text) {
        if (TextUtils.isEmpty(text)) {
            return new int[0];
        }
        // split drops trailing empty parts, so "1,2," gives {1, 2}, while an empty middle part
        // such as "1,,2" makes parseInt throw NumberFormatException.
        String[] parts = text.split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // trim allows spaces around values, as in "1, 2".
            values[i] = Integer.parseInt(parts[i].trim());
        }
        return values;
    }
}
