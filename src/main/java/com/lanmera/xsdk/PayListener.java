/*
 * Callback interface receiving the PayMessage with which pay reports its result.
 */
package com.lanmera.xsdk;

public interface PayListener {
    void onPayCallback(PayMessage payMessage);
}
