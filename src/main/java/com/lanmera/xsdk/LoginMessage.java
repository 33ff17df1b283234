/*
 * Result of login; the example sets role info only on code 0.
 */
package com.lanmera.xsdk;

public class LoginMessage {
    /**
     * 结果码
     */
    public int mMessageCode;
}
