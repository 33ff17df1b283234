/*
 * Result code of queryCertInfo, delivered together with the QueryCertInfo data it concerns.
 */
package com.lanmera.xsdk;

public class QueryCertInfoMessage {
    /**
     * 结果码
     */
    public int mMessageCode;
}
