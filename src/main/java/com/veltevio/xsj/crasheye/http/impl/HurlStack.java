/*
 * Sends POST requests over HttpURLConnection, retrying a failed attempt until three tries in
 * total, then raising an HttpException. Each attempt opens a fresh connection, adds headers and
 * writes the body. It then requires a 2xx status, reads the body through a shared byte-array pool
 * and logs the request and response sizes. HTTPS connections use a TLS socket factory built once
 * in the constructor. The pool and the factory are the only state kept between calls.
 */
package com.veltevio.xsj.crasheye.http.impl;

import com.android.volley.toolbox.ByteArrayPool;
import com.veltevio.xsj.crasheye.http.HttpException;
import com.veltevio.xsj.crasheye.http.HttpResponse;
import com.veltevio.xsj.crasheye.http.HttpStack;
import com.android.volley.toolbox.PoolingByteArrayOutputStream;
import com.veltevio.xsj.crasheye.log.Logger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * An {@link HttpStack} based on {@link HttpURLConnection}.
 * 
 */
public class HurlStack implements HttpStack {

    // Connect timeout in milliseconds.
    private static final int DEFAULT_CONNECT_TIMEOUT = 20000;

    // Read timeout in milliseconds.
    private static final int DEFAULT_READ_TIMEOUT = 20000;

    // Buffer size in bytes.
    private static final int DEFAULT_POOL_SIZE = 1024 * 4;

    /**
     * Total number of attempts, counting the first. Only the attempt that reaches this count turns
     * its exception into an HttpException.
     */
    private static final int MAX_RETRY_NUM = 3;

    /**
     * Null when TLS setup failed, in which case HTTPS connections keep the platform's default
     * socket factory.
     */
    private final SSLSocketFactory mSslSocketFactory;

    /**
     * Recycles read buffers across requests. DEFAULT_POOL_SIZE caps, in bytes, how much the pool
     * holds on to.
     */
    private final ByteArrayPool mPool;

    public HurlStack() {
        mSslSocketFactory = createSSLSocketFactory();
        mPool = new ByteArrayPool(DEFAULT_POOL_SIZE);
    }

    /**
     * Any failure, such as TLS being unavailable, is swallowed and yields null rather than failing
     * construction.
     */
    private SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;

        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // default trust managers, so server certificates are verified
            sslContext.init(null, null, new SecureRandom());

            ssfFactory = sslContext.getSocketFactory();
        } catch (Throwable t) {
            ;
        }
        return ssfFactory;
    }

    @Override
    public HttpResponse post(String url, Map<String, String> headers, byte[] requestBody)
            throws HttpException {
        int currentRetryCount = 0;
        HttpResponse httpResponse;
        // The loop is left only by returning a response or by throwing on the last attempt. For
        // example, a 500 status on tries 1 and 2 retries, and on try 3 it throws
        // HttpException("IOException").
        do {
            currentRetryCount++;
            if (currentRetryCount > 1) {
                Logger.logWarning("[Network] retry count: " + currentRetryCount);
            }
            // A fresh response object per attempt, so a failed attempt's status code is never
            // returned.
            httpResponse = new HttpResponse();
            HttpURLConnection connection = null;
            try {
                connection = createHttpURLConnection(url);
                addRequestHeaders(connection, headers);
                writeRequestBody(connection, requestBody);
                int statusCode = connection.getResponseCode();
                Logger.logInfo("[Network] Response status code: " + statusCode);
                httpResponse.setStatusCode(statusCode);
                // A non-2xx status is turned into an IOException so that it goes through the same
                // retry path as network errors.
                if (statusCode < 200 || statusCode > 299) {
                    throw new IOException("statusCode == " + statusCode);
                }
                byte[] responseBody = readResponseBody(connection);
                httpResponse.setResponseBody(new String(responseBody, "UTF-8"));
                Logger.logInfo("[Network] Response body: " + httpResponse.getResponseBody());
                
                int reqSize = 0;
                int respSize = 0;
                if (requestBody != null) {
                    reqSize = requestBody.length;
                }
        
                // The declared Content-Length is preferred. When the server sends none (-1) or 0,
                // the size falls back to the decoded body re-encoded in the platform charset.
                if (connection.getContentLength() > 0) {
                    respSize = connection.getContentLength();
                } else {
                    if (httpResponse.getResponseBody() != null) {
                        respSize = httpResponse.getResponseBody().getBytes().length;
                    }
                }
                
                Logger.logInfo("[Network] Traffic statistics, req: " + formatByteSize(reqSize) + ", resp: " + formatByteSize(respSize));
                
                return httpResponse;
            } catch (SocketTimeoutException e) {
                Logger.logError("[Network] TimeoutException");
                if (currentRetryCount >= MAX_RETRY_NUM) {
                    Logger.logError("[Network] retry failed, retry count: " + currentRetryCount);
                    throw new HttpException("TimeoutException", e);
                }
            } catch (IOException e) {
                Logger.logError("[Network] IOException");
                if (currentRetryCount >= MAX_RETRY_NUM) {
                    Logger.logError("[Network] retry failed, retry count: " + currentRetryCount);
                    throw new HttpException("IOException", e);
                }
            } catch (Throwable t) {
                Logger.logError("[Network] Exception: " + t.getMessage());
                if (currentRetryCount >= MAX_RETRY_NUM) {
                    Logger.logError("[Network] retry failed, retry count: " + currentRetryCount);
                    throw new HttpException("Throwable", t);
                }
            } finally {
                // Runs after a return too, so every attempt's connection is closed.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        } while (true);
    }

    private HttpURLConnection createHttpURLConnection(String url) throws IOException {
        URL parsedUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) parsedUrl.openConnection();
        connection.setRequestMethod("POST");
        // Applies the process-wide redirect setting to this connection.
        connection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        connection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
        connection.setReadTimeout(DEFAULT_READ_TIMEOUT);
        connection.setUseCaches(false);
        connection.setDoInput(true);

        // use the custom SslSocketFactory, if any, for HTTPS
        if ("https".equals(parsedUrl.getProtocol()) && mSslSocketFactory != null) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(mSslSocketFactory);
        }
        return connection;
    }

    /**
     * headers must not be null, since its entry set is iterated directly. addRequestProperty adds
     * to any existing values for a key instead of replacing them.
     */
    private void addRequestHeaders(HttpURLConnection connection, Map<String, String> headers) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            connection.addRequestProperty(key, value);
        }
    }

    private void writeRequestBody(HttpURLConnection connection, byte[] body)
            throws IOException {
        // Required before getOutputStream, otherwise the connection will not accept a request
        // body.
        connection.setDoOutput(true);
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(connection.getOutputStream());
            out.write(body);
        } catch (IOException e) {
            Logger.logError("[Network] write request body fail.");
            throw e;
        } finally {
            if (out != null) {
                // Errors on close are ignored so that a write failure, if any, is the exception
                // that propagates.
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private byte[] readResponseBody(HttpURLConnection connection) throws IOException {
        byte[] bytes = null;
        InputStream inputStream;
        try {
            inputStream = connection.getInputStream();
        } catch (IOException e) {
            // On failure the error stream is read instead. It may be null, and then this method
            // returns null.
            inputStream = connection.getErrorStream();
        }
        if (inputStream != null) {
            try {
                bytes = inputStreamToBytes(inputStream, connection.getContentLength());
            } catch (IOException e) {
                Logger.logError("[Network] read response body fail.");
                throw e;
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return bytes;
    }

    private byte[] inputStreamToBytes(InputStream in, int contentLength) throws IOException {
        // Content-Length is only a size hint for the output buffer, so -1 for an unknown length is
        // tolerated.
        PoolingByteArrayOutputStream bytes = new PoolingByteArrayOutputStream(mPool,
                contentLength);
        byte[] buffer = null;
        try {
            // The pool hands out a buffer of at least 1024 bytes, reusing a returned one when it
            // can.
            buffer = mPool.getBuf(1024);
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } finally {
            // The buffer goes back to the pool and the output stream is closed even when a read
            // fails.
            mPool.returnBuf(buffer);
            bytes.close();
        }
    }
    
    /**
     * Values above 1024 are shown as whole kilobytes, truncated, for example 2560 gives "2 kb".
     * The value 1024 itself prints as "1024 b".
     */
    private static String formatByteSize(long size) {
        if (size > 1024) {
            return ((int)(size / 1024D)) + " kb";
        } else {            
            return size + " b";
        }
    }
}
