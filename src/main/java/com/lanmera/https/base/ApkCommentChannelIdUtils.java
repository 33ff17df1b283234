package com.lanmera.https.base;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * The channel id that a channel build writes into the installed APK's zip comment.
 */
public class ApkCommentChannelIdUtils {

    /**
     * Returns "" when the APK has no comment or can't be read.
     */
    public static String readChannelByApkComment(Context context) {
        ZipFile apk = null;
        try {
            apk = new ZipFile(context.getApplicationInfo().sourceDir);
            String comment = apk.getComment();
            return comment == null ? "" : comment.trim();
        } catch (IOException e) {
            return "";
        } finally {
            if (apk != null) {
                try {
                    apk.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static String getChannelId(Context context, String defaultChannelId) {
        String channelId = readChannelByApkComment(context);
        return TextUtils.isEmpty(channelId) ? defaultChannelId : channelId;
    }
}
