/*
 * Carries one send's posted data, whether the post went through and the server's reply body. The
 * constructor and setters are package-private, so outside code can only read the result.
 */
package com.veltevio.xsj.crasheye;

/**
 * The outcome of one NetSender send, handed to CrasheyeCallback.netSenderResponse.
 */
public class NetSenderResponse {

    private String data;
    /**
     * Starts false and stays false until setSentSuccessfully is called; serverResponse likewise
     * stays null until set.
     */
    private boolean sentSuccessfully;
    private String serverResponse;

    NetSenderResponse(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public boolean getSentSuccessfully() {
        return sentSuccessfully;
    }

    void setSentSuccessfully(boolean sentSuccessfully) {
        this.sentSuccessfully = sentSuccessfully;
    }

    public String getServerResponse() {
        return serverResponse;
    }

    void setServerResponse(String serverResponse) {
        this.serverResponse = serverResponse;
    }
}
