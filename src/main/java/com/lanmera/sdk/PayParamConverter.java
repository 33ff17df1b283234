/*
 * Copies a PayParam's order, product and role fields either onto a new GPSDKGamePayment or into a
 * JSONObject keyed by snake_case names. Both methods are static, share no state, and return an
 * empty default object instead of throwing when given null. The JSON form also carries the role
 * level, and it reports the total order amount in cents instead of the unit price.
 */
package com.lanmera.sdk;

import com.veltevio.sdk.access.GPSDKGamePayment;
import com.lanmera.xsdk.PayParam;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付参数转换类
 * 本类将支付相关的实体类在鹦鹉螺SDK和MA代码层定义不一致的情况下，进行转换
 */
public class PayParamConverter {

    /**
     * 将MA内支付参数转换为GPSDKGamePayment
     * @param param MA支付参数
     * @return 鹦鹉螺SDK支付参数
     */
    public static GPSDKGamePayment convert(PayParam param) {
        GPSDKGamePayment payment = new GPSDKGamePayment();

        if (param != null) {
            payment.mItemName = param.productName;
            payment.mPaymentDes = param.productDesc;
            // Original and current price both receive the single unit price, so no discount is
            // expressed.
            payment.mItemOrigPrice = payment.mItemPrice = param.singlePrice;
            payment.mItemId = param.productId;
            payment.mItemCount = param.count;
            payment.mSerialNumber = param.orderId;
            payment.mReserved = param.ext;
            payment.mCurrentActivity = param.activity;
            payment.mPlayerNickName = param.roleName;
            payment.mPlayerId = param.roleId;
            payment.mServerId = param.serverId;
            payment.mServerName = param.serverName;
            payment.mRate = param.rate;
        }

        return payment;
    }

    /**
     * 将MA内支付参数转换为Json数据
     * @param param MA支付参数
     * @return Json数据，金额单位为分
     */
    public static JSONObject convertToFFJson(PayParam param) {
        JSONObject json = new JSONObject();

        if (param != null) {
            try {
                json.put("role_id", param.roleId);
                json.put("role_name", param.roleName);
                json.put("role_level", param.roleLevel);
                json.put("server_id", param.serverId);
                json.put("server_name", param.serverName);

                // Going through Float.toString keeps the decimal the float prints as, e.g. 0.1f
                // becomes exactly 0.1 rather than its long binary expansion. With price 6.0 and
                // count 3 the amount is 6.0 × 3 × 100 = 1800 cents.
                BigDecimal price = new BigDecimal(Float.toString(param.singlePrice));
                BigDecimal count = new BigDecimal(param.count);
                BigDecimal rate = new BigDecimal(100);
                price = price.multiply(count).multiply(rate);

                // intValue drops any fraction, so a product such as 12.5 is sent as 12.
                json.put("order_amount", price.intValue());
                json.put("goods_id", param.productId);
                json.put("goods_name", param.productName);
                json.put("goods_desc", param.productDesc);
                json.put("order_no", param.orderId);
                json.put("game_ext", param.ext);
            } catch (JSONException e) {
                // A failed put leaves the keys written so far in the returned object.
                e.printStackTrace();
            }
        }

        return json;
    }
}
