package com.veltevio.xsj.crasheye;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.veltevio.xsj.crasheye.util.EnumStateStatus;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * What the reports need, kept by Crasheye.init, and the report server's address.
 */
public class Properties {

    /**
     * The report server's address. It is a setting, so a game or a test can point it elsewhere.
     */
    public static String REPORT_URL = "https://report.crasheye.example/api/report";

    public static long START_TIME = System.currentTimeMillis();

    /**
     * Folder of the record files, the app's files folder.
     */
    static String FILES_PATH;
    static String APP_PACKAGE = "";
    static String APP_VERSION = "";
    static String SCREEN_SIZE = "";

    static EnumStateStatus IS_GPS_ON = EnumStateStatus.NA;
    static boolean SEND_LOG = false;
    static final Breadcrumbs breadcrumbs = new Breadcrumbs();
    static RemoteSettingsData remoteSettingsData;

    /**
     * Open transactions by "TStart:name:" and their name.
     */
    public static final HashMap<String, Object> transactionsDatabase = new HashMap<String, Object>();

    /**
     * Matches each separator that getSeparator adds.
     */
    public static final Pattern actionTypeRegx = Pattern.compile("\\{\\^[a-z]+\\^\\}");

    static void init(Context context) {
        START_TIME = System.currentTimeMillis();
        FILES_PATH = context.getFilesDir().getAbsolutePath();
        APP_PACKAGE = context.getPackageName();
        try {
            APP_VERSION = String.valueOf(context.getPackageManager().getPackageInfo(APP_PACKAGE, 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        SCREEN_SIZE = dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * Ends each record, so that records appended to one file can be split again.
     */
    public static String getSeparator(EnumActionType type) {
        return "{^" + type.name() + "^}";
    }

    static class Breadcrumbs {
        private final JSONArray mList = new JSONArray();

        JSONArray getList() {
            return mList;
        }
    }
}
