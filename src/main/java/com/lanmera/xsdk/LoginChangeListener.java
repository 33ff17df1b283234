package com.lanmera.xsdk;

/**
 * 登录状态变化监听
 */
public interface LoginChangeListener {
    /**
     * 渠道SDK内登出, 本地会话已清除
     */
    void onOnlySdkLogout();
}
