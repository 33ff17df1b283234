package com.veltevio.xsj.crasheye;

import com.veltevio.xsj.crasheye.http.HttpResponse;
import com.veltevio.xsj.crasheye.http.HttpStack;
import com.veltevio.xsj.crasheye.http.impl.HurlStack;
import com.veltevio.xsj.crasheye.util.TaskManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts records to the report server through HurlStack.
 */
public class NetSender {

    private static final HttpStack sHttpStack = new HurlStack();

    /**
     * sendBlocking on the task thread.
     */
    public void send(final String url, final String data, final boolean flush) {
        TaskManager.getInstance().postImmediately(new Runnable() {
            @Override
            public void run() {
                sendBlocking(url, data, flush);
            }
        });
    }

    /**
     * Posts data to url, or to Properties.REPORT_URL when url is null. With flush, data that
     * could not be sent is saved to a record file for DataFlusher. CrasheyeCallback hears of every
     * send.
     */
    public NetSenderResponse sendBlocking(String url, String data, boolean flush) {
        NetSenderResponse response = new NetSenderResponse(data);
        try {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "text/plain; charset=utf-8");
            HttpResponse httpResponse = sHttpStack.post(url != null ? url : Properties.REPORT_URL,
                    headers, data.getBytes("UTF-8"));
            response.setServerResponse(httpResponse.getResponseBody());
            response.setSentSuccessfully(true);
        } catch (Exception e) {
            response.setSentSuccessfully(false);
            if (flush) {
                new AsyncDataSaver().save(data);
            }
        }
        if (Crasheye.crasheyeCallback != null) {
            Crasheye.crasheyeCallback.netSenderResponse(response);
        }
        return response;
    }
}
