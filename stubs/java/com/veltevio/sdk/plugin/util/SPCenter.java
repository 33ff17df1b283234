package com.veltevio.sdk.plugin.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Part of the channel SDK stand-in (stubs/): the SDK's values, kept in SharedPreferences. */
public class SPCenter {

    private static SharedPreferences prefs() {
        return ApplicationUtils.getApplication().getSharedPreferences("gp_sdk_sp", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key) {
        return prefs().getString(key, "");
    }
}
