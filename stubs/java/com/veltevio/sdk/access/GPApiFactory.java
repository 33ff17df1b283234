package com.veltevio.sdk.access;

import android.content.Context;

/** Part of the channel SDK stand-in (stubs/): hands over the stand-in's API at once. */
public class GPApiFactory {

    public static void getGPApiForMarshmellow(Context context, Callback callback) {
        callback.onCallBack(GPApiStandIn.getInstance());
    }
}
