/*
 * Stand-in for KLog (com.socks.library), a logging library that no registry serves: only the
 * members the app calls, logging through android.util.Log.
 */
package com.socks.library;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KLog {

    private static final String TAG = "KLog";
    private static boolean sShowLog = true;

    private KLog() {
    }

    public static void init(boolean showLog) {
        sShowLog = showLog;
    }

    public static void e(Object msg) {
        if (sShowLog) Log.e(TAG, String.valueOf(msg));
    }

    /** Logs a JSON object or array indented; other text is logged as it is. */
    public static void json(String json) {
        if (!sShowLog) return;
        String text = json;
        try {
            String trimmed = json == null ? "" : json.trim();
            if (trimmed.startsWith("{")) {
                text = new JSONObject(trimmed).toString(4);
            } else if (trimmed.startsWith("[")) {
                text = new JSONArray(trimmed).toString(4);
            }
        } catch (JSONException e) {
            // not JSON: log the text as it came
        }
        Log.d(TAG, String.valueOf(text));
    }
}
