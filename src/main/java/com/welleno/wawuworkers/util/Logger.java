/*
 * Wraps android.util.Log so that nothing is written unless AppConfig.debugMode was true when this
 * class loaded.
 */
package com.welleno.wawuworkers.util;

import android.util.Log;

import com.welleno.wawuworkers.app.AppConfig;

public class Logger {
    public static String TAG = "worker_app";
    public static final boolean debugEnabled = AppConfig.debugMode;

    public static void log(String logStr) {
        // Plain messages go out at error level under the shared TAG.
        logError(TAG, logStr);
    }

    public static void logDebug(String tag, String logStr) {
        if (debugEnabled)
            Log.d(tag, logStr);
    }

    public static void logError(String tag, String logStr) {
        if (debugEnabled)
            Log.e(tag, logStr);
    }

    public static void logInfo(String tag, String logStr) {
        if (debugEnabled)
            Log.i(tag, logStr);
    }

}
