/*
 * Holds the status code and body of one HTTP reply as plain settable fields; statusCode reads 0
 * and responseBody null until set.
 */
package com.veltevio.xsj.crasheye.http;

/**
 * Status code and body of one HttpStack post.
 */
public class HttpResponse {

    private int statusCode;
    private String responseBody;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }
}
