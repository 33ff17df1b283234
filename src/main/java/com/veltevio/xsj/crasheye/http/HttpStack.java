package com.veltevio.xsj.crasheye.http;

import java.util.Map;

/**
 * An HTTP stack abstraction.
 */
public interface HttpStack {
    /**
     * Performs an HTTP POST request.
     * 
     * @param url
     *            the request URL
     * @param headers
     *            {@link Map} of request headers
     * @param requestBody
     *            the request body
     * @return the HTTP response
     * @throws HttpException
     */
    public HttpResponse post(String url, Map<String, String> headers, byte[] requestBody) throws HttpException;
}
