/*
 * Stand-in for the Baidu map SDK's initializer (com.baidu.mapapi, not served): only the members
 * the app calls. It keeps the application context and the coordinate type the app asks for.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context sContext;
    private static CoordType sCoordType = CoordType.BD09LL;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setCoordType(CoordType coordType) {
        sCoordType = coordType;
    }
}
