/*
 * Sends one encrypted POST and returns the decrypted reply. openUrl encrypts the request bytes
 * with XXTea.XXTeaEncrypt under a key and sends the Base64 of the result as the body over a fresh
 * HttpURLConnection with 20-second connect and read timeouts. On HTTP 200 it reads the whole body,
 * Base64-decodes it and decrypts it with the same key. A null URL, a null encryption result, a
 * non-200 status or an exception caught inside the try yields null. openUrlByDataReport follows
 * the same steps with Config.CP_APP_KEY but keeps the first URL it receives in a static field.
 */
package com.lanmera.https.base;

import android.util.Base64;

import com.lanmera.utils.XXTea;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpManager {
    /**
     * DeviceInfoV2 also encrypts its stored files with this key, so a change affects reading files
     * written under the old one.
     */
    public static final String KEY = "#%$*)&*M<><vance";
    private static final int CONNECT_TIME_OUT = 20000;
    private static final int READ_TIME_OUT = 20000;
    /**
     * Set by the first openUrlByDataReport call and never reset, so later calls reuse it
     * regardless of postUrl.
     */
    private static URL urlDataReport = null;

   
    /**
     * Reads Config.CP_APP_KEY at call time, so a later assignment takes effect on the next
     * request.
     */
    public static byte[] openUrl(String postUrl, byte[] postParRequest) {
        return openUrl(postUrl,postParRequest,Config.CP_APP_KEY);

    }

    public static byte[] openUrl(String postUrl, byte[] postParRequest,String key) {

        // Only the URL is checked; a null postParRequest throws from .length before the try and
        // reaches the caller.
        if (postUrl == null)
            return null;
        //进行加密编码
        byte[] xxDst= XXTea.XXTeaEncrypt(postParRequest, postParRequest.length, key.getBytes());

        if (xxDst==null)
        {
            return null;
        }

        //进行base64编码
        byte[] b64Dst=Base64.encode(xxDst,Base64.DEFAULT);
        if (b64Dst==null)
        {
            return null;
        }

        HttpURLConnection urlConn = null;
        BufferedOutputStream outputStreamBuf = null;
        BufferedInputStream bufStream = null;

        try {

            URL url = new URL(postUrl);
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setRequestMethod("POST");

            urlConn.setUseCaches(false);  //Post请求不用缓存
            urlConn.setDoOutput(true); // 设置可输出
            urlConn.setDoInput(true); // 设置可输入
            urlConn.setConnectTimeout(CONNECT_TIME_OUT);
            urlConn.setReadTimeout(READ_TIME_OUT);
            OutputStream outputStream = urlConn.getOutputStream();
            outputStreamBuf = new BufferedOutputStream(outputStream);
            outputStreamBuf.write(b64Dst);
            outputStreamBuf.flush();

            // The body is finished and closed before getResponseCode, which then waits for the
            // server's status line.
            outputStreamBuf.close();
            outputStream.flush();
            outputStream.close();
            // Any other status, including other 2xx codes, returns null.
            if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                //返回来的是加密过的,需要进行解码

                InputStream stream = urlConn.getInputStream();

                bufStream = new BufferedInputStream(stream);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                BufferedOutputStream bosBuf = new BufferedOutputStream(bos);

                // Copies in 1024-byte chunks until read returns -1, keeping the whole reply in
                // memory.
                byte[] data = new byte[1024];
                int size = 0;
                while ((size = bufStream.read(data)) != -1) {
                    bosBuf.write(data, 0, size);
                }
                bosBuf.flush();

                bosBuf.close();
                bufStream.close();
                stream.close();
                bos.flush();

                byte[] responseData = bos.toByteArray();
                bos.close();
                // 单字节响应不经加密，直接返回
                if (responseData.length == 1) {
                    return responseData;
                }


                // Replies of two or more bytes must be Base64; android's decode throws
                // IllegalArgumentException on bad input, which the catch below turns into null.
                byte[] base64result = Base64.decode(responseData, Base64.DEFAULT);


                // Uses the same key as the request, so both sides must share it for the reply to
                // decrypt.
                byte[] result = XXTea.XXTeaDecrypt(base64result, base64result.length, key.getBytes());
                urlConn.disconnect();

                return result;

            } else {
                return null;
            }


        } catch (MalformedURLException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // finally runs on every exit, including the returns above; IOExceptions from closing
            // streams that are already closed are ignored.
            if (null != outputStreamBuf) {
                try {
                    outputStreamBuf.flush();
                    outputStreamBuf.close();
                } catch (IOException e) {

                }
            }

            if (null != bufStream) {
                try {
                    bufStream.close();
                } catch (IOException e) {

                }
            }

            if (null != urlConn) {
                urlConn.disconnect();
            }

        }

        return null;
    }

    /**
     * Unlike openUrl, it always uses Config.CP_APP_KEY, sends a one-byte reply through Base64
     * decoding like any other, catches Exception but not other Throwables, and posts to the cached
     * first URL.
     */
    public static byte[] openUrlByDataReport(String postUrl, byte[] postParRequest) {

        if (postUrl == null)
            return null;
        //进行加密编码
        byte[] xxDst= XXTea.XXTeaEncrypt(postParRequest, postParRequest.length, Config.CP_APP_KEY.getBytes());

        if (xxDst==null)
        {
            return null;
        }

        //进行base64编码
        byte[] b64Dst=Base64.encode(xxDst,Base64.DEFAULT);
        if (b64Dst==null)
        {
            return null;
        }

        HttpURLConnection connDataReport = null;
        BufferedOutputStream outputStreamBuf = null;
        BufferedInputStream bufStream = null;

        try {
            if (urlDataReport == null) {
                // Only the first postUrl is ever parsed, so a MalformedURLException can come only
                // from that first call.
                urlDataReport = new URL(postUrl);//创建URL，不需要每次都创建
            }
            // 用过的HttpURLConnection不能再发送，每次都要新建
            connDataReport = (HttpURLConnection) urlDataReport.openConnection();
            connDataReport.setRequestMethod("POST");

            connDataReport.setUseCaches(false);  //Post请求不用缓存
            connDataReport.setDoOutput(true); // 设置可输出
            connDataReport.setDoInput(true); // 设置可输入
            connDataReport.setConnectTimeout(CONNECT_TIME_OUT);
            connDataReport.setReadTimeout(READ_TIME_OUT);


            OutputStream outputStream = connDataReport.getOutputStream();
            outputStreamBuf = new BufferedOutputStream(outputStream);
            outputStreamBuf.write(b64Dst);
            outputStreamBuf.flush();

            outputStreamBuf.close();
            outputStream.flush();
            outputStream.close();

            if (connDataReport.getResponseCode() == HttpURLConnection.HTTP_OK) {

                //返回来的是加密过的,需要进行解码

                InputStream stream = connDataReport.getInputStream();

                bufStream = new BufferedInputStream(stream);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                BufferedOutputStream bosBuf = new BufferedOutputStream(bos);

                byte[] data = new byte[1024];
                int size = 0;
                while ((size = bufStream.read(data)) != -1) {
                    bosBuf.write(data, 0, size);
                }
                bosBuf.flush();
                bosBuf.close();
                bufStream.close();
                stream.close();
                bos.flush();

                byte[] responseData = bos.toByteArray();
                bos.close();

                byte[] base64result = Base64.decode(responseData, Base64.DEFAULT);

                byte[] result = XXTea.XXTeaDecrypt(base64result, base64result.length, Config.CP_APP_KEY.getBytes());

                return result;

            } else {
                return null;
            }


        } catch (MalformedURLException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != outputStreamBuf) {
                try {
                    outputStreamBuf.close();
                } catch (IOException e) {

                }
            }

            if (null != bufStream) {
                try {
                    bufStream.close();
                } catch (IOException e) {

                }
            }

            if (null != connDataReport) {
                // Releases the connection on every exit, including the successful return above.
                connDataReport.disconnect();
            }

        }

        return null;
    }

}
