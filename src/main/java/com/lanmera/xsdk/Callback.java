package com.lanmera.xsdk;

/**
 * Receives the SdkInterface from XSDK.getSdkInterface.
 */
public interface Callback {
    void onCallBack(SdkInterface sdkInterface);
}
