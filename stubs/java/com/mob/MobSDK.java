/*
 * Stand-in for MobSDK (com.mob, not served), the share service's start: it keeps the application
 * context and opens no connection.
 */
package com.mob;

import android.content.Context;

public class MobSDK {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
