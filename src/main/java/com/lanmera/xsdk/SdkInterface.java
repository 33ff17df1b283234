package com.lanmera.xsdk;

import android.content.Context;

/**
 * An instance is obtained through XSDK.getSdkInterface, whose callback hands it over after the
 * agreement dialog is accepted, or right away if it was accepted earlier. Except for isLogin and
 * the getters, methods report results through their listener arguments.
 */
public interface SdkInterface {

    /**
     * 初始化SDK
     *
     * @param context      activity
     * @param initListener 回调方法
     */
    void initSdk(Context context, InitListener initListener);

    /**
     * 设置登录状态变化监听
     *
     * @param loginChangeListener 回调方法
     */
    void setLoginChangeListener(LoginChangeListener loginChangeListener);

    /**
     * 登录
     *
     * @param context       登录界面, activity
     * @param loginListener 回调方法
     */
    void login(Context context, LoginListener loginListener);

    /**
     * 设置角色信息
     *
     * @param roleInfo        角色信息
     * @param setRoleListener 回调方法
     */
    void setRoleInfo(RoleInfo roleInfo, SetRoleInfoListener setRoleListener);

    /**
     * @return 是否已经登录
     */
    boolean isLogin();

    /**
     * @return 账号名
     */
    String getAccountName();

    /**
     * @return 渠道名称
     */
    String getChannelName();

    /**
     * @return 登录token
     */
    String getLoginToken();

    /**
     * @return 渠道用户标识
     */
    String getLoginUin();

    /**
     * 登出
     */
    void logout();

    /**
     * 支付
     *
     * @param payParam    支付参数
     * @param payListener 回调方法
     */
    void pay(PayParam payParam, PayListener payListener);

    /**
     * 退出
     *
     * @param exitListener 退出监听
     */
    void exit(ExitListener exitListener);

    /**
     * 销毁账号
     *
     * @param destroyAccountListener 销毁账号回调接口
     */
    void destroyAccount(IDestroyAccountListener destroyAccountListener);

    /**
     * 打开实名认证信息窗口
     *
     * @param openCertWindowListener 实名认证信息窗口回调接口
     */
    void openCertWindow(OpenCertWindowListener openCertWindowListener);

    /**
     * 查询实名认证信息
     *
     * @param queryCertInfoListener 查询实名认证信息回调接口
     */
    void queryCertInfo(QueryCertInfoListener queryCertInfoListener);

}
