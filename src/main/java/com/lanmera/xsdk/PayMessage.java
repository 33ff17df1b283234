/*
 * Result of pay; the example moves on to queryCertInfo whatever the code.
 */
package com.lanmera.xsdk;

public class PayMessage {
    /**
     * 结果码
     */
    public int mMessageCode;
}
