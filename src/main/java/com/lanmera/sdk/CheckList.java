package com.lanmera.sdk;

/**
 * 检查列表类
 */
public class CheckList {

    /**
     * 是否接入测试环境，默认<code>false</code>
     */
    public static boolean isUrlTest = false;

    /**
     * 是否开启LOG，默认<code>false</code>
     */
    public static boolean isLogOpen = false;
}
