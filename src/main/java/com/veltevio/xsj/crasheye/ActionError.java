/*
 * Builds a Java exception record. The constructor captures the stack trace, an MD5 hash of it, the
 * time since start, a fresh UUID, the crash time and the foreground state. These values therefore
 * describe the moment of the error, not the moment of sending. toJsonLine adds them to BaseDTO's
 * common fields and appends the type's separator. Both send overloads post that line, while save
 * writes it to a new record file that DataFlusher uploads later.
 */
package com.veltevio.xsj.crasheye;

import android.content.Context;

import com.veltevio.xsj.crasheye.session.SessionManager;
import com.veltevio.xsj.crasheye.util.Utils;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Java exception report.
 */
public class ActionError extends BaseDTO implements InterfaceDataType {

    private String stacktrace;
    private EnumExceptionType exceptionType;
    /**
     * Stays "" when MD5 is unavailable; this hash is the value that createTransactionFail stores
     * as a failed transaction's reason.
     */
    private String errorHash = "";
    private String msFromStart;
    private String crashuuid;
    private String crashTime;
    private String foreground;

    public ActionError(EnumActionType type, String stacktrace, EnumExceptionType exceptionType,
                       HashMap<String, Object> customObjectData) {
        super(type, customObjectData);
        this.stacktrace = stacktrace;
        this.exceptionType = exceptionType;
        try {
            errorHash = Utils.MD5(stacktrace);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        msFromStart = Utils.getMilisFromStart();
        crashuuid = Utils.randomUUID();
        crashTime = Utils.getTime();
        // Concatenating with "" stores the foreground value as text whatever type getForeground
        // returns.
        foreground = SessionManager.getInstance().getForeground() + "";
    }

    public String getErrorHash() {
        return errorHash;
    }

    @Override
    public String toJsonLine() {
        JSONObject json = getBasicDataFixtureJson();
        try {
            JSONObject crashNode = new JSONObject();
            crashNode.put("stack", stacktrace);
            json.put("crash", crashNode);
            json.put("errorhash", errorHash);
            json.put("dumptype", EnumErrorType.java.toString());
            // True for every exception type except UNHANDLED.
            json.put("handled", exceptionType != EnumExceptionType.UNHANDLED);
            json.put("screensize", screenSize);
            json.put("rooted", rooted);
            json.put("msfromstart", msFromStart);
            json.put("crashuuid", crashuuid);
            json.put("crashtime", crashTime);
            json.put("foreground", foreground);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString() + Properties.getSeparator(type);
    }

    @Override
    public void send(NetSender netSender, boolean flush) {
        netSender.send(null, toJsonLine(), flush);
    }

    @Override
    public void send(Context context, NetSender netSender, boolean flush) {
        // Both overloads ignore the context and send the same line.
        netSender.send(null, toJsonLine(), flush);
    }

    /**
     * Writes a new record file on this thread: after an uncaught crash the process ends right
     * after this returns. The given saver is ignored.
     */
    @Override
    public void save(BaseDataSaver baseDataSaver) {
        new AsyncDataSaver().save(toJsonLine(), CrasheyeFileFilter.createNewFile(), true);
    }
}
