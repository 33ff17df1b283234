/*
 * Placeholder HttpStack whose post always throws UnsupportedOperationException and sends nothing.
 * HurlStack is the working implementation.
 */
package com.veltevio.xsj.crasheye.http.impl;

import com.veltevio.xsj.crasheye.http.HttpException;
import com.veltevio.xsj.crasheye.http.HttpResponse;
import com.veltevio.xsj.crasheye.http.HttpStack;

import java.util.Map;

/**
 * Unsupported {@link HttpStack}; use {@link HurlStack} instead.
 */
@Deprecated
public class HttpClientStack implements HttpStack {

    @Override
    public HttpResponse post(String url, Map<String, String> headers, byte[] requestBody) throws HttpException {
        // This exception is unchecked, so it is not an HttpException and bypasses callers that
        // catch only that type.
        throw new UnsupportedOperationException("Use HurlStack");
    }
}
