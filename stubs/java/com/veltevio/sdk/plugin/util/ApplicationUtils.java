package com.veltevio.sdk.plugin.util;

import android.app.Application;

/** Part of the channel SDK stand-in (stubs/): the Application that SPCenter and DisplayUtils use. */
public class ApplicationUtils {

    private static Application sApplication;

    public static void setYourApplication(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }
}
