/*
 * Callback receiving queryCertInfo's result code together with the age and certification data.
 */
package com.lanmera.xsdk;

public interface QueryCertInfoListener {
    void onQueryCertInfoFinish(QueryCertInfoMessage queryCertInfoMessage, QueryCertInfo queryCertInfo);
}
