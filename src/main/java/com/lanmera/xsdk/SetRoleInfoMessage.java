/*
 * Result of setRoleInfo; the example moves on to pay whatever the code.
 */
package com.lanmera.xsdk;

public class SetRoleInfoMessage {
    /**
     * 结果码
     */
    public int mMessageCode;
}
