/*
 * Callback interface receiving the InitMessage with which initSdk reports its result.
 */
package com.lanmera.xsdk;

public interface InitListener {
    void onInitCallback(InitMessage initMessage);
}
