package com.lanmera.utils;

import android.app.Application;
import android.content.Context;

/**
 * Holds the game's Application. XSDK.getSdkInterface sets it before any other SDK step.
 */
public class ApplicationUtils {

    private static Application sApplication;

    public static void setYourApplication(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static Context getContext() {
        return sApplication;
    }

    public static String getPackageName() {
        return sApplication.getPackageName();
    }
}
