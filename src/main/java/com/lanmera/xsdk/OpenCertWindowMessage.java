/*
 * Result of the certification window step, held as one public code.
 */
package com.lanmera.xsdk;

public class OpenCertWindowMessage {
    /**
     * 结果码
     */
    public int mMessageCode;
}
