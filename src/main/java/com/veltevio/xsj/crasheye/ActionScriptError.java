/*
 * Captures a handled error from a scripting language, together with a snapshot of device and
 * session state, and turns it into one JSON line ending in the separator for its action type. The
 * constructor reads GPS status, breadcrumbs, RAM, ROM and SD card figures, the time, a random UUID
 * and the foreground flag once. toJsonLine therefore reports the state when the object was built,
 * not when it is sent; only the log is read at serialization time. Both send overloads pass that
 * line to NetSender, and save writes it to disk through AsyncDataSaver.
 */
package com.veltevio.xsj.crasheye;

import android.content.Context;

import com.veltevio.xsj.crasheye.session.SessionManager;
import com.veltevio.xsj.crasheye.util.DeviceUtils;
import com.veltevio.xsj.crasheye.util.EnumStateStatus;
import com.veltevio.xsj.crasheye.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ActionScriptError extends BaseDTO implements InterfaceDataType {

    private String message;
    private String stacktrace;
    private String language;
    private int count;
    private Boolean handled;

    private EnumStateStatus gpsStatus;
    private String msFromStart;

    private JSONArray breadcrumbs;

    private String romFree;
    private String romTotal;

    private String sdcardFree;
    private String sdcardTotal;

    private String memSysAvailable = null;
    private String memSysTotal = null;

    private String crashuuid = null;
    private String crashTime;
    private String foreground;

    public ActionScriptError(String message, String stacktrace,
                             String language, int count, HashMap<String, Object> customObjectData) {

        super(EnumActionType.error, customObjectData);
        this.message = message;
        this.stacktrace = stacktrace;
        this.language = language;
        this.count = count;
        // This type always marks its error as handled; the flag is written as "handled".
        handled = true;
        gpsStatus = Properties.IS_GPS_ON;
        msFromStart = Utils.getMilisFromStart();
        breadcrumbs = Properties.breadcrumbs.getList();

        // In each stat array, index 0 holds the free or available amount and index 1 the total,
        // both divided by DeviceUtils.GB_BYTE. The same pattern is used for ROM and SD card below.
        long[] tmp = DeviceUtils.getRAMStat();
        memSysAvailable = String.valueOf(tmp[0] / DeviceUtils.GB_BYTE);
        memSysTotal = String.valueOf(tmp[1] / DeviceUtils.GB_BYTE);


        tmp = DeviceUtils.getROMStat();
        romFree = String.valueOf(tmp[0] / DeviceUtils.GB_BYTE);
        romTotal = String.valueOf(tmp[1] / DeviceUtils.GB_BYTE);

        tmp = DeviceUtils.getSDCardSpace();
        sdcardFree = String.valueOf(tmp[0] / DeviceUtils.GB_BYTE);
        sdcardTotal = String.valueOf(tmp[1] / DeviceUtils.GB_BYTE);

        crashTime = Utils.getTime();

        crashuuid = Utils.randomUUID();

        // Concatenating with an empty string stores the foreground value as text.
        foreground = SessionManager.getInstance().getForeground() + "";

    }


    @Override
    public String toJsonLine() {

        // Starts from the common fields built by BaseDTO; the keys below are added next to them.
        JSONObject json = getBasicDataFixtureJson();

        try {
            JSONObject crashNode = new JSONObject();

            crashNode.put("stack", stacktrace);
            crashNode.put("error", message);

            json.put("crash", crashNode);

            json.put("screensize", screenSize);
            json.put("dumptype", EnumErrorType.script.toString());

            json.put("handled", handled);
            json.put("rooted", rooted);
            json.put("count", count);
            json.put("language", language);

            json.put("gpsstatus", gpsStatus.toString());
            json.put("msfromstart", msFromStart);
            // The "breadcrumbs" key is left out entirely when the list is null or empty, so
            // readers must allow it to be missing.
            if(breadcrumbs != null && breadcrumbs.length() > 0)                 json.put("breadcrumbs",breadcrumbs);
            // put "NA" value if no log is sent
            if(Properties.SEND_LOG) {
                 // The log is read here rather than in the constructor, so each call to send or
                 // save reads it again.
                 String logcat = Utils.readLogs();
                 json.put("log",logcat);
            } else {
                json.put("log","NA");
            }

            json.put("memsystotal",memSysTotal);
            json.put("memsysavailable",memSysAvailable);
            json.put("romtotal",romTotal);
            json.put("romavailable",romFree);
            json.put("sdcardtotal",sdcardTotal);
            json.put("sdcardavailable",sdcardFree);
            json.put("crashuuid",crashuuid);
            json.put("crashtime",crashTime);
            json.put("foreground",foreground);



        } catch (JSONException e) {
            // After a JSONException, the keys already put stay in the object, and a partial line
            // is still returned.
            e.printStackTrace();
        }
        // The trailing separator lets several records be appended to one file or stream and split
        // apart later.
        return json.toString() + Properties.getSeparator(type);
    }

    @Override
    public void send(NetSender netSender, boolean flush) {
        netSender.send(null,toJsonLine(), flush);
    }

    @Override
    public void save(BaseDataSaver baseDataSaver) {
        // Writes the line to a newly created file on the TaskManager task, so save returns before
        // the data is on disk.
        new AsyncDataSaver().save(toJsonLine());
    }

    @Override
    public void send(Context context, NetSender netSender, boolean flush) {
        netSender.send(null,toJsonLine(), flush);
    }
}
