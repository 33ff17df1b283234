/*
 * Holds the fields of one payment request. These are the product, the order, the player's role and
 * server, the calling Activity and a currency rate, all passed to SdkInterface.pay. The
 * constructor fills every String with "" so that nothing starts out null. checkIsValid should run
 * before a payment is submitted. It toasts each missing required field and also repairs null
 * optional fields in place, so the object can change as a side effect of the check.
 */
package com.lanmera.xsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

/**
 * 支付参数
 */
public class PayParam {

    private static final String TAG = "PayParam";

    /**
     * 商品名称
     */
    public String productName;
    /**
     * 商品描述
     */
    public String productDesc;
    /**
     * 商品价格
     */
    public float singlePrice;
    /**
     * 商品id
     */
    public String productId;
    /**
     * 商品数量
     */
    public int count;
    /**
     * 订单号
     */
    public String orderId;
    /**
     * 扩展字段
     */
    public String ext;

    @Override
    public String toString() {
        // Includes the Activity reference, so the log line shows that object's own toString.
        return "PayParam{" +
                "productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", singlePrice=" + singlePrice +
                ", productId='" + productId + '\'' +
                ", count=" + count +
                ", orderId='" + orderId + '\'' +
                ", ext='" + ext + '\'' +
                ", activity=" + activity +
                ", roleName='" + roleName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", rate='" + rate + '\'' +
                '}';
    }

    /**
     * activity
     */
    public Activity activity;

    /**
     * 游戏角色名称
     */
    public String roleName = "";

    /**
     * 游戏角色id
     */
    public String roleId = "";

    /**
     * 游戏角色等级
     */
    public String roleLevel = "";

    /**
     * 区服id
     */
    public String serverId = "";

    /**
     * 区服名称
     */
    public String serverName = "";

    /**
     * 货币兑换比例
     */
    public float rate = 10;

    /**
     * The defaults are count 1 and rate 10, with every string empty. singlePrice stays 0 and
     * activity stays null, so callers must set both themselves.
     */
    public PayParam() {
        productName = "";
        productDesc = "";
        productId = "";
        count = 1;
        orderId = "";
        ext = "";
        roleName = "";
        roleId = "";
        roleLevel = "";
        serverId = "";
        serverName = "";
        rate = 10;
    }

    /**
     * 校验支付参数，缺失的可选字段补为空字符串
     *
     * @return 必填字段是否齐全
     */
    public boolean checkIsValid(final Context context) {
        // The checks do not stop at the first failure, so each missing required field gets its own
        // toast. For example, if productName and orderId are both "", two toasts are posted and
        // false is returned.
        boolean isValid = true;
        if (TextUtils.isEmpty(productName)) {
            showToast(context, "productName empty");
            isValid = false;
        }
        // productDesc is optional. Only null is replaced here, and an empty description still
        // passes.
        if (productDesc == null) {
            showToast(context, "productDesc empty");
            productDesc = "";
        }
        if (TextUtils.isEmpty(productId)) {
            showToast(context, "productId empty");
            isValid = false;
        }
        if (TextUtils.isEmpty(orderId)) {
            showToast(context, "orderId empty");
            isValid = false;
        }

        // Role and server fields never make the result false. A null value is only logged and
        // turned into "".
        if (roleName == null) {
            Log.e(TAG, "roleName empty");
            roleName = "";
        }
        if (roleId == null) {
            Log.e(TAG, "roleId empty");
            roleId = "";
        }
        if (roleLevel == null) {
            Log.e(TAG, "roleLevel empty");
            roleLevel = "";
        }
        if (serverId == null) {
            Log.e(TAG, "serverId empty");
            serverId = "";
        }
        if (serverName == null) {
            Log.e(TAG, "serverName empty");
            serverName = "";
        }
        return isValid;
    }

    /**
     * Posts to the main looper of the given context, so checkIsValid can run on any thread. The
     * context must not be null.
     */
    private void showToast(final Context context, final CharSequence text) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
