package com.veltevio.xsj.crasheye.http;

/**
 * HurlStack throws this once its final attempt fails; the cause holds the underlying error.
 */
public class HttpException extends Exception {
    /**
     * Creates a new {@link HttpException} with the specified detail message and
     * cause.
     * 
     * @param message
     *            the detail message (see {@link #getMessage()}).
     * @param cause
     *            the cause (see {@link #getCause()}).
     */
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
