package com.veltevio.xsj.crasheye;

/**
 * CrasheyeCallback interface for callback of DataSaver and NetSender
 */
public interface CrasheyeCallback {
    public void netSenderResponse(NetSenderResponse netSenderResponse);
    /**
     * AsyncDataSaver calls this from its background task, or from the caller's thread for a
     * blocking save.
     */
    public void dataSaverResponse(DataSaverResponse dataSaverResponse);
    public void lastBreath(Exception exceptionOccured);
}
