/*
 * Base for transaction records. It passes the action type and custom data to BaseDTO and keeps the
 * method name. send and save both go through toJsonLine, which here gives only the separator for
 * EnumActionType.trstart.
 */
package com.veltevio.xsj.crasheye;

import android.content.Context;

import java.util.HashMap;

abstract class ActionTransaction extends BaseDTO implements InterfaceDataType {

    protected String name = "";
    protected String transaction_id ="";

    protected ActionTransaction(String methodname, EnumActionType enumActionType, HashMap<String, Object> customObjectData) {
        super(enumActionType, customObjectData);
        this.name = methodname;
    }


    @Override
    public String toJsonLine() {

        // The empty-string prefix makes the separator text the whole line, with no JSON body.
        return ""+Properties.getSeparator(EnumActionType.trstart);
    }

    @Override
    public void send(NetSender netSender, boolean flush) {
        netSender.send(null,toJsonLine(), flush);
    }

    public void save(AsyncDataSaver baseDataSaver) {
        new AsyncDataSaver().save(toJsonLine());
    }

    @Override
    public void send(Context context, NetSender netSender, boolean flush) {
        netSender.send(null,toJsonLine(), flush);
    }
}
