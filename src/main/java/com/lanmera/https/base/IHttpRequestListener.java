/*
 * Callback for AsyncNetRunner, invoked on a pool thread with the reply or null.
 */
package com.lanmera.https.base;

public interface IHttpRequestListener {
    public void onComplete(byte[] result);
}
