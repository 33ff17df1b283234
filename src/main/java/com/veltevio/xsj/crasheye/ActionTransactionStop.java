/*
 * Closing record of a named transaction. It adds status and reason to the common fields and to the
 * name and tr_id taken from ActionTransaction.
 */
package com.veltevio.xsj.crasheye;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The end of a transaction, with its status.
 */
public class ActionTransactionStop extends ActionTransaction {

    private String status;
    private String reason;

    /**
     * Private, so records come only from factory methods; the one shown always sets the status to
     * "FAIL".
     */
    private ActionTransactionStop(String name, String status, String reason, HashMap<String, Object> customObjectData) {
        super(name, EnumActionType.trstop, customObjectData);
        this.status = status;
        this.reason = reason;
    }

    /**
     * A transaction that a crash ended; reason holds the crash's error hash.
     */
    public static ActionTransactionStop createTransactionFail(String name, String errorHash, HashMap<String, Object> customObjectData) {
        return new ActionTransactionStop(name, "FAIL", errorHash, customObjectData);
    }

    @Override
    public String toJsonLine() {
        JSONObject json = getBasicDataFixtureJson();
        try {
            json.put("name", name);
            json.put("tr_id", transaction_id);
            json.put("status", status);
            json.put("reason", reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString() + Properties.getSeparator(type);
    }

    @Override
    public void save(BaseDataSaver baseDataSaver) {
        save(new AsyncDataSaver());
    }
}
