/*
 * Callback interface receiving the LoginMessage with which login reports its result.
 */
package com.lanmera.xsdk;

public interface LoginListener {
    void onLoginCallback(LoginMessage loginMessage);
}
