/*
 * Writes SDK messages to the Android log under one fixed tag, choosing the log priority from the
 * CrasheyeLogLevel that each public helper passes.
 */
package com.veltevio.xsj.crasheye.log;

import android.util.Log;

import com.veltevio.xsj.crasheye.CrasheyeLogLevel;

public class Logger {

    private static final String TAG = "Crasheye";

    public static void logInfo(String msg) {
        log(CrasheyeLogLevel.Info, msg);
    }

    public static void logWarning(String msg) {
        log(CrasheyeLogLevel.Warning, msg);
    }

    public static void logError(String msg) {
        log(CrasheyeLogLevel.Error, msg);
    }

    private static void log(CrasheyeLogLevel level, String msg) {
        switch (level) {
            case Error:
                Log.e(TAG, msg);
                break;
            case Warning:
                Log.w(TAG, msg);
                break;
            // Any level other than Error or Warning, Info included, is logged at info priority.
            default:
                Log.i(TAG, msg);
                break;
        }
    }
}
