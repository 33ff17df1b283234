/*
 * Callback for account destruction, which reports SUCCESS (0) or FAIL (-1).
 */
package com.lanmera.xsdk;

public interface IDestroyAccountListener {
    int SUCCESS = 0;
    int FAIL = -1;

    void onCallback(int code);
}
