/*
 * Info and error wrappers over android.util.Log. The shared switch is read on every call, so
 * changing it takes effect at once.
 */
package com.lanmera.utils;

import android.util.Log;

import com.lanmera.sdk.CheckList;

/**
 * Logs only while CheckList.isLogOpen is true.
 */
public class LogTool {

    public static void i(String tag, String msg) {
        if (CheckList.isLogOpen) {
            // String.valueOf logs a null message as the text "null".
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (CheckList.isLogOpen) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
