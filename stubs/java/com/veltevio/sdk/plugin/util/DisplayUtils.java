package com.veltevio.sdk.plugin.util;

/** Part of the channel SDK stand-in (stubs/): the display density, pixels per dp. */
public class DisplayUtils {

    public static float getDp() {
        return ApplicationUtils.getApplication().getResources().getDisplayMetrics().density;
    }
}
