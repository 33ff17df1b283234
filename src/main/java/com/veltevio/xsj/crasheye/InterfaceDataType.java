package com.veltevio.xsj.crasheye;

import android.content.Context;

/**
 * A record that can be sent to the report server or saved to a record file.
 */
interface InterfaceDataType {

    String toJsonLine();

    void send(NetSender netSender, boolean flush);

    void send(Context context, NetSender netSender, boolean flush);

    void save(BaseDataSaver baseDataSaver);
}
