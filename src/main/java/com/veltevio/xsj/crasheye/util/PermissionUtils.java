/*
 * Reports whether the app's own manifest requests a given permission by scanning the
 * requested-permission list from PackageManager; this says nothing about whether the permission is
 * granted at runtime.
 */
package com.veltevio.xsj.crasheye.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.veltevio.xsj.crasheye.log.Logger;

public final class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        // A null context, or a null or blank name, is answered false without any query.
        if (context == null || permission == null || permission.trim().length() <= 0) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] pList = pInfo.requestedPermissions;
            if (pList == null) {
                return false;
            }
            for (String per : pList) {
                if (permission.equals(per)) {
                    return true;
                }
            }
        } catch (Throwable ex) {
            // Lookup failures are logged and answered false.
            Logger.logError("Can not get packageInfo requested permissions");
        }
        return false;
    }
}
