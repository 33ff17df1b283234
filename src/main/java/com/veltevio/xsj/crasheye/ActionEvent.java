package com.veltevio.xsj.crasheye;

import android.content.Context;
import android.text.TextUtils;

import com.veltevio.xsj.crasheye.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A session ping: one launch, resume or day of the app.
 */
public class ActionEvent extends BaseDTO {

    private String sessionId;
    private int sessionType;
    private String time;

    private ActionEvent(EnumActionType type, int sessionType) {
        super(type, null);
        this.sessionType = sessionType;
        sessionId = Utils.randomUUID();
        time = Utils.getTime();
    }

    /**
     * @param sessionType 1 resume from the background, 2 launch, 3 a new day
     */
    public static ActionEvent createPing(int sessionType) {
        return new ActionEvent(EnumActionType.ping, sessionType);
    }

    public String getSessionId() {
        return sessionId;
    }

    public String toJsonLine() {
        JSONObject json = getBasicDataFixtureJson();
        try {
            json.put("session_id", sessionId);
            json.put("ses_type", sessionType);
            json.put("time", time);
            json.put("screensize", screenSize);
            json.put("rooted", rooted);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString() + Properties.getSeparator(type);
    }

    /**
     * The reply to a session upload holds the remote settings. They are kept in Properties and
     * in the app's preferences; a failed send or a reply that is not JSON changes nothing.
     */
    public static void parseAndSaveRemoteSettingsFromPingResponse(Context context, NetSenderResponse response) {
        if (response == null || !response.getSentSuccessfully() || TextUtils.isEmpty(response.getServerResponse())) {
            return;
        }
        try {
            JSONObject json = new JSONObject(response.getServerResponse());
            RemoteSettingsData data = new RemoteSettingsData();
            data.sessionTime = json.optInt("sessionTime");
            data.eventLevel = json.optInt("eventLevel");
            data.hashCode = json.optString("hashCode");
            data.netMonitoring = json.optBoolean("netMonitoring");
            data.logLevel = json.optInt("logLevel");
            data.devSettings = json.optString("devSettings");
            data.actionSpan = json.optInt("actionSpan", -1);
            data.actionCounts = json.optInt("actionCounts", -1);
            data.actionHost = json.optInt("actionHost", -1);
            Properties.remoteSettingsData = data;
            context.getSharedPreferences("crasheye", Context.MODE_PRIVATE).edit()
                    .putString("remote_settings", json.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
