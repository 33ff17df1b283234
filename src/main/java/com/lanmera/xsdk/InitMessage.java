/*
 * Result of initSdk; the example continues to login only on code 0.
 */
package com.lanmera.xsdk;

public class InitMessage {
    /**
     * 结果码
     */
    public int mMessageCode;
}
