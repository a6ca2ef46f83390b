/*
 * Converts dp to pixels for the screen density.
 */
package com.lanriren.band.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DimenUtil {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
        // 0.5, so 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
