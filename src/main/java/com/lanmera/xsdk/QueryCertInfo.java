package com.lanmera.xsdk;

/**
 * 实名认证信息
 */
public class QueryCertInfo {
    /**
     * 年龄
     */
    public int mAge;
    /**
     * 是否已实名认证
     */
    public boolean mHasCertified;
}
