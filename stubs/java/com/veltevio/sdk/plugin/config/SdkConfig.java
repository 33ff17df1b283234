package com.veltevio.sdk.plugin.config;

/** Part of the channel SDK stand-in (stubs/): the SDK type, 5 unless set. */
public class SdkConfig {

    private static final SdkConfig INSTANCE = new SdkConfig();

    private int mSdkType = 5;

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    public int getSdkType() {
        return mSdkType;
    }

    public void setSdkType(int sdkType) {
        mSdkType = sdkType;
    }
}
