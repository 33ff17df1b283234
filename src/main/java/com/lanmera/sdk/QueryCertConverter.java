/*
 * Copies the error code of a real-name query result, and the age and certified flag of a user's
 * real-name info, from the SDK types into their MA counterparts. Each static method returns a
 * fresh default object when its input is null.
 */
package com.lanmera.sdk;

import com.veltevio.sdk.access.GPQueryCertInfo;
import com.veltevio.sdk.access.GPQueryCertResult;
import com.lanmera.xsdk.QueryCertInfo;
import com.lanmera.xsdk.QueryCertInfoMessage;

/**
 * 实名认证相关的转换类
 */
public class QueryCertConverter {

    /**
     * 将鹦鹉螺SDK实名认证结果转换为MA实名认证结果
     * @param result 鹦鹉螺SDK实名认证结果
     * @return MA实名认证结果
     */
    public static QueryCertInfoMessage convertMessage(GPQueryCertResult result) {
        QueryCertInfoMessage message = new QueryCertInfoMessage();

        if (result != null) {
            // Only the error code is carried over.
            message.mMessageCode = result.mErrCode;
        }

        return message;
    }

    /**
     * 将鹦鹉螺SDK实名用户信息转换为MA实名认证信息
     * @param info 鹦鹉螺SDK实名用户信息
     * @return MA实名认证信息
     */
    public static QueryCertInfo convertInfo(GPQueryCertInfo info){
        QueryCertInfo certInfo = new QueryCertInfo();

        if (info != null) {
            certInfo.mAge = info.mAge;
            certInfo.mHasCertified = info.mHasCertified;
        }

        return certInfo;
    }
}
