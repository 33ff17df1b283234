/*
 * Builds a device identity made of an IMEI, a channel id and a random id, and persists it. The
 * constructor runs three steps in a fixed order. First it loads the IMEI and random id from the
 * first encrypted file, or from the second if that fails. Then it fills whatever is still empty
 * from the system, shared preferences, the APK comment, the manifest or the default. Finally it
 * writes the result back to both files. Files hold Base64 text of JSON encrypted with XXTea under
 * HttpManager.KEY; the channel id goes only to shared preferences, never to the files.
 */
package com.lanmera.https.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanmera.utils.ApplicationUtils;
import com.lanmera.utils.Base64;
import com.lanmera.utils.FileUtils;
import com.lanmera.utils.LogTool;
import com.lanmera.utils.XXTea;
import com.veltevio.xsj.crasheye.util.DeviceUtils;

import java.util.UUID;

import org.json.JSONObject;

public class DeviceInfoV2 {
    private static final String TAG = "DeviceInfo";
    private static final String JSON_RANDOM_ID = "random_id";
    private static final String JSON_IMEI = "imei";

    private static final String JSON_OAID = "oaid";

  
    private String mIMEI = "";

    private String mChannelID = "";

    private String mDefaultChannelID = "";


    private String mRandomID = "";


    /**
     * path1 is the primary copy and path2 the backup; defaultChannelID is used only when every
     * other channel source comes up empty.
     */
    public DeviceInfoV2(String path1, String path2, String defaultChannelID) {
        mDefaultChannelID = defaultChannelID;

        // Must run before initFromSystem, which fills only fields that are still empty, so stored
        // values win over fresh ones and the random id stays the same across starts.
        initFromFile(path1, path2);
        initFromSystem();


        // Both files are rewritten on every construction, so a readable copy in either one
        // restores the other.
        saveDeviceInfoToFile(path1, path2);
    }

    public String getIMEI() {
        return mIMEI;
    }



    public String getChannelID() {
        return mChannelID;
    }

 

    public String getRandomID() {
        return mRandomID;
    }


    /**
     * Channel id is looked up in this order: shared preferences, then the APK comment, then the
     * manifest's integer CHANNEL_ID meta-data, then mDefaultChannelID. A value found in the APK
     * comment or the manifest is saved to preferences, so the next start takes the first branch;
     * the default is never saved.
     */
    private void initFromSystem() {
        if (TextUtils.isEmpty(mIMEI)) {
            mIMEI = DeviceUtils.getIMEI(ApplicationUtils.getContext());
        }

        if (TextUtils.isEmpty(mChannelID)) {
            Context context = ApplicationUtils.getContext();
            SharedPreferences sPreferences = context.getSharedPreferences(XXLibSpkey.XX_LIB_SP_NAME,
                    Context.MODE_PRIVATE);
            String channelId = sPreferences.getString(XXLibSpkey.XXLIB_SP_CHANNEL_ID, "");
            if (!TextUtils.isEmpty(channelId)) {
                // 首先从SharePreferences中读取渠道id
                mChannelID = channelId;
            } else {
                if (TextUtils.isEmpty(mChannelID)) {
                    // 从APK注释中读取channel
                    String signChannelId = ApkCommentChannelIdUtils.readChannelByApkComment(ApplicationUtils.getContext());
                    if (!TextUtils.isEmpty(signChannelId)) {

                        mChannelID = signChannelId;
                    }

                }

                if (TextUtils.isEmpty(mChannelID)) {
                    // 从Manifest中获取
                    try {
                        ApplicationInfo appInfo = context.getPackageManager()
                                .getApplicationInfo(context.getPackageName(),
                                        PackageManager.GET_META_DATA);
                        Bundle metaData = appInfo.metaData;
                        if (metaData != null) {
                            // -1 means the key is absent; a CHANNEL_ID declared as a string rather
                            // than an integer also yields -1 from Bundle.getInt.
                            int mcid = metaData.getInt("CHANNEL_ID", -1);
                            if (mcid != -1) {

                                // For example, meta-data value 100 becomes the string "100".
                                mChannelID = mcid + "";
                                Log.i(TAG, "Manifest get ChannelId:" + mChannelID);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

               
                // 更新sharepreference中的channelid的值
                if (!TextUtils.isEmpty(mChannelID)) {
                    SharedPreferences.Editor edit = sPreferences.edit();
                    edit.putString(XXLibSpkey.XXLIB_SP_CHANNEL_ID, mChannelID);
                    edit.apply();
                } else {
                    mChannelID = mDefaultChannelID;
                }
            }
        }

        if (TextUtils.isEmpty(mRandomID)) {
            // 生成随机数
            mRandomID = UUID.randomUUID().toString().replace("-", "");
        }
        LogTool.i(TAG, "initFromSystem:imei=" + mIMEI +
                ", channelID=" + mChannelID + ", randomID=" + mRandomID);
    }

    /**
     * path1 is created before it is read; path2 is tried only when reading path1 returns false.
     */
    private void initFromFile(String path1, String path2) {
        FileUtils.createFile(path1);
        if (!initFromFile(path1)) {
            initFromFile(path2);
        }
    }

    /**
     * Returns true once the JSON parses, even if the imei or random_id keys are missing, since
     * optString then leaves that field empty for initFromSystem to fill. Any exception while
     * reading, decoding, decrypting or parsing returns false so the caller can try the other path.
     */
    private boolean initFromFile(String path) {
        try {
            StringBuilder fileContent = FileUtils.readFile(path, "utf-8");
            if (fileContent == null) {
                return false;
            }

            String s = fileContent.toString();

            byte[] base64De = Base64.decode(s);

            // A null or zero-length decode result counts as no stored data.
            if (base64De==null|| base64De.length<=0) {

                return false;
            }
            String result = new String(XXTea.XXTeaDecrypt(base64De, base64De.length, HttpManager.KEY.getBytes()));
            JSONObject json = new JSONObject(result);
            mIMEI = json.optString(JSON_IMEI);
            mRandomID = json.optString(JSON_RANDOM_ID);

            LogTool.i(TAG, "initFromFile:imei=" + mIMEI +
                    ", channelID=" + mChannelID + ", randomID=" + mRandomID);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Any Throwable is swallowed, so a failed write leaves this object usable but the files stale
     * or missing.
     */
    private void saveDeviceInfoToFile(String path1, String path2) {
        try {
            JSONObject json = new JSONObject();
            json.put(JSON_IMEI, mIMEI);
            json.put(JSON_RANDOM_ID, mRandomID);


            String jsonText=json.toString();

            byte[] xxencode= XXTea.XXTeaEncrypt(jsonText.getBytes(), jsonText.getBytes().length, HttpManager.KEY.getBytes());

            String base64encodeStr=Base64.encode(xxencode);


            FileUtils.createFile(path1);
            // Deleting before writing keeps old content from remaining at that path.
            FileUtils.deleteFile(path1);
            FileUtils.writeFile(base64encodeStr.getBytes(), path1);

            FileUtils.createFile(path2);
            FileUtils.deleteFile(path2);
            FileUtils.writeFile(base64encodeStr.getBytes(), path2);
        } catch (Throwable thr) {
        }

    }



}
