/*
 * Shared base of the reporter's records. Subclasses start their JSON from getBasicDataFixtureJson,
 * add their own fields and append the type's separator.
 */
package com.veltevio.xsj.crasheye;

import android.os.Build;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every record: its type, and the app and device fields that each record starts with.
 */
class BaseDTO {

    protected EnumActionType type;
    protected String screenSize;
    protected boolean rooted;
    private HashMap<String, Object> customData;

    BaseDTO(EnumActionType type, HashMap<String, Object> customData) {
        this.type = type;
        this.customData = customData;
        // Copied once at construction, so a record keeps the screen size Properties held when the
        // record was made.
        screenSize = Properties.SCREEN_SIZE;
        // Root is assumed when an su binary exists at either of two fixed paths; the check runs
        // again for every record.
        rooted = new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }

    protected JSONObject getBasicDataFixtureJson() {
        JSONObject json = new JSONObject();
        try {
            // An enum's toString is its constant name, so this writes values such as "error" or
            // "ping".
            json.put("type", type.toString());
            json.put("packagename", Properties.APP_PACKAGE);
            json.put("appversion", Properties.APP_VERSION);
            json.put("osversion", Build.VERSION.RELEASE);
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            // Records built without custom data, such as pings, which pass null, carry no
            // extradata key.
            if (customData != null) {
                json.put("extradata", new JSONObject(customData));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
