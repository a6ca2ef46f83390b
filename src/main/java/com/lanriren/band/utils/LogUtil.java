/*
 * Logging wrappers: plain messages go to the Android log at info level under one fixed tag, and
 * JSON goes to KLog.
 */
package com.lanriren.band.utils;

import android.util.Log;

import com.socks.library.KLog;

/**
 * 日志工具
 */
public class LogUtil {

    private static final String TAG = "jxr";

    public static void log(String msg) {
        // valueOf turns a null message into "null".
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logJson(String json) {
        KLog.json(json);
    }
}
