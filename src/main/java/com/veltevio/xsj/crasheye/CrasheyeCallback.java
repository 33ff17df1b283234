package com.veltevio.xsj.crasheye;

/**
 * CrasheyeCallback interface for callback of DataSaver and NetSender
 */
public interface CrasheyeCallback {
    public void netSenderResponse(NetSenderResponse netSenderResponse);
    /**
     * AsyncDataSaver calls this from its background task, not from the caller's thread.
     */
    public void dataSaverResponse(DataSaverResponse dataSaverResponse);
    public void lastBreath(Exception exceptionOccured);
}
