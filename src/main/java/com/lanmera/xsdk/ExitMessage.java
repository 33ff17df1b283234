/*
 * Result of the exit step, held as a single public code.
 */
package com.lanmera.xsdk;

public class ExitMessage {
    /**
     * 结果码
     */
    public int mMessageCode;
}
