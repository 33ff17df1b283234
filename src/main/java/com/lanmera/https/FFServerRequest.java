/*
 * Builds JSON requests for a game SDK backend and sends them: init, login, role report,
 * certification report, order creation and heartbeat. Replies are parsed and handed to an
 * IProtoRequestListener. Each public request method wraps its command number and payload in a
 * "function" object and passes it through constructRequest, which adds device, channel and game
 * sections taken from static fields and Config. The bytes are then posted through AsyncNetRunner
 * to a URL ending in the app id. The init and login replies fill the static session fields (uid,
 * fuid, access_token, fdid, PAID) and logout clears most of them. initRequest should run first,
 * because it sets the app id, key and pid that every other request reads.
 */
package com.lanmera.https;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.veltevio.sdk.plugin.util.SPCenter;
import com.lanmera.https.base.ApkCommentChannelIdUtils;
import com.lanmera.https.base.AsyncNetRunner;
import com.lanmera.https.base.Config;
import com.lanmera.https.base.DeviceInfoV2;
import com.lanmera.https.base.IHttpRequestListener;
import com.lanmera.https.base.IProtoRequestListener;
import com.lanmera.sdk.PayParamConverter;
import com.lanmera.sdk.RoleInfoConverter;
import com.lanmera.utils.ApplicationUtils;
import com.lanmera.utils.Base64;
import com.lanmera.utils.FileUtils;
import com.lanmera.utils.LogTool;
import com.lanmera.utils.ToastUtils;
import com.lanmera.utils.XXTea;
import com.lanmera.xsdk.PayParam;
import com.lanmera.xsdk.QueryCertInfo;
import com.lanmera.xsdk.RoleInfo;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FFServerRequest {

    /**
     * Command numbers go in the "cmd" field of the function object; the server reports the outcome
     * in function_res.result.
     */
    public static final int CMD_INIT = 1001;
    public static final int CMD_LOGIN = 1002;
    public static final int CMD_ORDER = 1003;
    public static final int CMD_HEART_BEAT = 1004;
    public static final int CMD_UPLOAD_INFO = 1005;
    public static final int CMD_UPLOAD_USER_CERT_INFO = 1202;

    private static final String TAG = "FFServerRequest";
    /**
     * optInt returns 0 when "result" is missing, so a reply without that field also counts as
     * success.
     */
    public static final int RESULT_NO_ERROR = 0; //无错误
    /**
     * Built lazily on the first constructRequest call and reused for every later request; it
     * supplies the IMEI.
     */
    private static DeviceInfoV2 deviceInfoV2;
    /**
     * Appended both to the external storage root and to the app files directory; constructRequest
     * tries the external copy first.
     */
    private static final String MSA_CONFIG_FILE_PATH = "/.flamingo/device/msa.config";
    /**
     * Stays empty until a config file yields a value; constructRequest retries the read on each
     * request while it is still empty.
     */
    private static String oaidFromFile = "";
    /**
     * Loaded from the fdid config file, then replaced by the value in a successful init reply,
     * which is also written back to disk.
     */
    private static String fdid = "";

    /**
     * Reads a Base64 text file, decrypts it with XXTea under a fixed key and takes the "oaid"
     * string from the resulting JSON. Read errors are only logged and every later error is
     * swallowed. So a missing file, bad Base64, failed decryption or malformed JSON all leave
     * oaidFromFile unchanged.
     */
    private static void initOAIDFromFile(String path) {
        StringBuilder sb = null;
        try {
            sb = FileUtils.readFile(path, "utf-8");
        } catch (RuntimeException e) {
            LogTool.e(TAG, e.getMessage());
        }

        // A null result ends the lookup here, so the caller can go on to the next location.
        if (sb == null) {
            return;
        }

        try {
            String jsonEncode = sb.toString();
            byte[] baseJsonEncode = Base64.decode(jsonEncode);
            if (baseJsonEncode != null && baseJsonEncode.length > 0) {
                String jsonDecode = new String(XXTea.XXTeaDecrypt(baseJsonEncode, baseJsonEncode.length, "XXTEA_KEY_PLACEHOLDER".getBytes()));
                JSONObject jsonObject = new JSONObject(jsonDecode);
                // optString gives "" when the key is absent, so the field stays empty and the next
                // request tries again.
                oaidFromFile = jsonObject.optString("oaid");
            }
        } catch (Exception e) {
        }
    }

    private static final String FDID_CONFIG_FILE_PATH = "/.flamingo/device/fdid.config";
    /**
     * Same decode path as initOAIDFromFile, but the "fdid" string is stored in fdid.
     */
    private static void initFDIDFromFile(String path) {
        StringBuilder sb = null;
        try {
            sb = FileUtils.readFile(path, "utf-8");
        } catch (RuntimeException e) {
            LogTool.e(TAG, e.getMessage());
        }

        if (sb == null) {
            return;
        }

        try {
            String jsonEncode = sb.toString();
            byte[] baseJsonEncode = Base64.decode(jsonEncode);
            if (baseJsonEncode != null && baseJsonEncode.length > 0) {
                String jsonDecode = new String(XXTea.XXTeaDecrypt(baseJsonEncode, baseJsonEncode.length, "XXTEA_KEY_PLACEHOLDER".getBytes()));
                JSONObject jsonObject = new JSONObject(jsonDecode);
                fdid = jsonObject.optString("fdid");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores fdid in the same encoded form the loader reads, first under external storage and then
     * under the app files directory. It runs on a new thread so the network callback does not wait
     * on file I/O. Failures are swallowed, and if the first write throws, the second is skipped.
     */
    private static void writeFDID(String pathSuffix, final String fdid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("fdid", fdid);
                    byte[] content = jsonObject.toString().getBytes();
                    String jsonEncode = Base64.encode(XXTea.XXTeaEncrypt(content, content.length, "XXTEA_KEY_PLACEHOLDER".getBytes()));
                    FileUtils.writeFile(Environment.getExternalStorageDirectory().getPath() + pathSuffix, jsonEncode);
                    FileUtils.writeFile(ApplicationUtils.getApplication().getFilesDir().getPath() + pathSuffix, jsonEncode);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Reads the app's manifest metadata once, from the static initializer, filling header_ext from
     * "xsdk_ext" and sub_channel_id from "xsdk_sub_cid". Missing keys give "" and 0; if the
     * package lookup fails, both keep their defaults.
     */
    private static void initHeaderExt() {
        try {
            ApplicationInfo appInfo = ApplicationUtils.getApplication().getPackageManager()
                    .getApplicationInfo(ApplicationUtils.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle != null) {
                LogTool.i(TAG, "get bundle");
                header_ext = bundle.getString("xsdk_ext", "");
                Log.i(TAG, "ext:" + header_ext);
                sub_channel_id = bundle.getInt("xsdk_sub_cid");
                Log.i(TAG, "sub_channel_id:" + sub_channel_id);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Assembles the whole request body from device_info, channel_info, game_info and the caller's
     * function object, serialized as UTF-8. On any exception it returns the empty byte array it
     * started with, so the request is still sent, just without a body.
     */
    private static byte[] constructRequest(Context context, JSONObject functionInfo) {
        if (deviceInfoV2 == null) {
            // The first path is on external storage and the second under the app's private data
            // directory (the parent of the "images" dir); the channel id falls back to
            // Config.DEFAULT_CHANNEL_ID.
            deviceInfoV2 = new DeviceInfoV2(Environment.getExternalStorageDirectory().getPath() + "/.flamingo/device/device.config",
                    context.getDir("images", Context.MODE_PRIVATE).getParentFile().getAbsolutePath() + File.separator + "device/device.config",
                    ApkCommentChannelIdUtils.getChannelId(context, Config.DEFAULT_CHANNEL_ID));
        }


        // Once a value is found it is cached, and both file reads are skipped on later requests.
        if (TextUtils.isEmpty(oaidFromFile)) {
            initOAIDFromFile(Environment.getExternalStorageDirectory().getPath() + MSA_CONFIG_FILE_PATH);
            if (TextUtils.isEmpty(oaidFromFile)) {
                initOAIDFromFile(ApplicationUtils.getApplication().getFilesDir().getPath() + MSA_CONFIG_FILE_PATH);
            }
        }

        if (TextUtils.isEmpty(fdid)) {
            initFDIDFromFile(Environment.getExternalStorageDirectory().getPath() + FDID_CONFIG_FILE_PATH);
            if (TextUtils.isEmpty(fdid)) {
                initFDIDFromFile(ApplicationUtils.getApplication().getFilesDir().getPath() + FDID_CONFIG_FILE_PATH);
            }
        }

        byte[] bodyStr = "".getBytes();
        try {
            JSONObject body = new JSONObject();

            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("idfa", "");
            deviceInfo.put("imei", deviceInfoV2.getIMEI());
            deviceInfo.put("oaid", oaidFromFile);
            deviceInfo.put("fdid", fdid);
            deviceInfo.put("sys_version", String.valueOf(Build.VERSION.SDK_INT));
            deviceInfo.put("sys_platform", 1);//1为Android
            deviceInfo.put("brand", Build.MANUFACTURER);
            deviceInfo.put("model", Build.MODEL);
            deviceInfo.put("runtime_platform", 1);
            deviceInfo.put("product_id", 187);

            JSONObject channelInfo = new JSONObject();
            // paid is left out while Config.PAID is 0, that is, until a successful init reply sets
            // a non-zero value.
            if (Config.PAID != 0) {
                channelInfo.put("paid", Config.PAID);
            }
            channelInfo.put("pid", Config.PID);
            channelInfo.put("ext", header_ext);
            channelInfo.put("sub_channel_id", sub_channel_id);

            JSONObject gameInfo = new JSONObject();
            // Concatenating "" sends the app id as a string, so 123 becomes "123".
            gameInfo.put("appid", Config.CP_APP_ID+"");
            // uid, access_token and fuid are empty or 0 before login and after logout; server_id
            // comes from the latest role upload or payment.
            gameInfo.put("uid", uid);
            gameInfo.put("access_token", access_token);
            gameInfo.put("version", SPCenter.getString("PLUGIN_INFO_CUR_VERSION"));
            gameInfo.put("fuid", fuid);
            gameInfo.put("server_id", server_id);

            body.put("device_info", deviceInfo);
            body.put("channel_info", channelInfo);
            body.put("game_info", gameInfo);
            body.put("function", functionInfo);

            // 请求体含 token，只记录 cmd
            LogTool.i(TAG, "req cmd:" + functionInfo.optInt("cmd"));
            bodyStr = body.toString().getBytes("utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bodyStr;
    }

    /**
     * Session and channel fields read by constructRequest. They are declared with initializers
     * above the static block, so those initializers run first and do not overwrite what
     * initHeaderExt sets. Moving the block above them would reset header_ext and sub_channel_id.
     */
    private static int fuid = 0;

    private static String header_ext = "";
    private static String uid = "";
    private static String access_token = "";
    private static String server_id = "";
    private static int sub_channel_id = 0;

    static {
        initHeaderExt();
    }

    /**
     * Stores the app id, key and pid in Config before building the body, because both
     * constructRequest and the URL read them. On a zero result with init_res present, it saves
     * fdid (in memory and on disk) and PAID. If channel_params holds a JSON string, it also saves
     * the sub app id and key. The listener gets onSuccess with the server's result code, zero or
     * not. It gets onFailure when there is no response or the reply lacks function_res.
     */
    public static void initRequest(Context context, int appid, String appkey, int pid, final IProtoRequestListener listener) {
        Config.CP_APP_ID = appid;
        Config.CP_APP_KEY = appkey;
        Config.PID = pid;
        JSONObject function = new JSONObject();

        try {
            function.put("cmd", FFServerRequest.CMD_INIT);
            JSONObject req = new JSONObject();
            function.put("init_req", req);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With app id 123 this posts to HOST_URL + "api/user_init/123/"; the app key is passed to
        // the runner as the last argument.
        AsyncNetRunner.getInstance().request(Urls.INIT_URL + Config.CP_APP_ID + "/", constructRequest(context, function),
                new IHttpRequestListener() {
                    @Override
                    public void onComplete(byte[] response) {
                        if (response != null) {
                            String res = new String(response);
                            try {
                                // getJSONObject throws when function_res is absent, which leads to
                                // onFailure below.
                                JSONObject functionRes = (new JSONObject(res)).getJSONObject("function_res");
                                int result = functionRes.optInt("result");
                                // 响应含 appkey，只记录结果码
                                LogTool.i(TAG, "init functionRes result: " + result);
                                // A non-zero result shows the server message as a toast but still
                                // reaches onSuccess with that code.
                                if (result != RESULT_NO_ERROR) {
                                    ToastUtils.show(functionRes.optString("msg"));
                                } else {
                                    JSONObject resJson = functionRes.optJSONObject("init_res");
                                    if (resJson != null) {
                                        fdid = resJson.optString("fdid");
                                        writeFDID(FDID_CONFIG_FILE_PATH, fdid);
                                        Config.PAID = resJson.optInt("paid");

                                        String channelParamsJson = resJson.optString("channel_params");
                                        if (!TextUtils.isEmpty(channelParamsJson)) {
                                            // channel_params arrives as a JSON string and is
                                            // parsed a second time. If that parse fails, fdid and
                                            // PAID are already updated, yet the listener gets
                                            // onFailure.
                                            JSONObject channelParams = new JSONObject(channelParamsJson);
                                            Config.SUB_APP_ID = channelParams.optInt("appid");
                                            Config.SUB_APP_KEY = channelParams.optString("appkey");
                                        }
                                    }
                                }
                                listener.onSuccess(result, functionRes);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onFailure();
                            }
                        } else {
                            listener.onFailure();
                        }
                    }
                }, Config.CP_APP_KEY);

    }

    /**
     * Sends the platform uid, username and token; ext, when given, goes out as a JSON text string
     * rather than a nested object. A zero result with login_res replaces the stored uid, fuid and
     * access_token that every later request carries.
     */
    public static void loginRequest(Context context, String uid, String username, String token,
                                    Map<String, String> ext, final IProtoRequestListener listener) {
        JSONObject function = new JSONObject();

        try {
            function.put("cmd", FFServerRequest.CMD_LOGIN);
            JSONObject req = new JSONObject();
            req.put("uid", uid);
            req.put("username", username);
            req.put("access_token", token);
            if (ext != null) {
                req.put("ext", new JSONObject(ext).toString());
            }
            function.put("login_req", req);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncNetRunner.getInstance().request(Urls.LOGIN_URL + Config.CP_APP_ID + "/", constructRequest(context, function),
                new IHttpRequestListener() {
                    @Override
                    public void onComplete(byte[] response) {
                        if (response != null) {
                            String res = new String(response);
                            try {
                                JSONObject functionRes = (new JSONObject(res)).getJSONObject("function_res");
                                int result = functionRes.optInt("result");
                                // 响应含 access_token，只记录结果码
                                LogTool.i(TAG, "login functionRes result: " + result);
                                if (result != RESULT_NO_ERROR) {
                                    ToastUtils.show(functionRes.optString("msg"));
                                } else {
                                    JSONObject resJson = functionRes.optJSONObject("login_res");
                                    if (resJson != null) {
                                        // The qualified name is needed because the uid parameter
                                        // hides the static field.
                                        FFServerRequest.uid = resJson.optString("uid");
                                        fuid = resJson.optInt("fuid");
                                        access_token = resJson.optString("access_token");
                                    }
                                }
                                listener.onSuccess(result, functionRes);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onFailure();
                            }
                        } else {
                            listener.onFailure();
                        }
                    }
                }, Config.CP_APP_KEY);
    }

    /**
     * Later requests go out with empty uid, token and server id; fdid, PAID and the Config values
     * are kept.
     */
    public static void logout() {
        //清缓存
        uid = "";
        fuid = 0;
        access_token = "";
        server_id = "";
    }

    /**
     * Records the role's server id first, so this body and later ones carry it. The reply body is
     * not parsed: any non-null response counts as success with a null payload.
     */
    public static void uploadPlayerInfoRequest(Context context, RoleInfo roleInfo, final IProtoRequestListener listener) {
        server_id = roleInfo.serverId;
        JSONObject function = new JSONObject();

        try {
            function.put("cmd", FFServerRequest.CMD_UPLOAD_INFO);
            function.put("submit_role_info_req", RoleInfoConverter.convertToFFJson(roleInfo));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncNetRunner.getInstance().request(Urls.UPLOAD_PLAYER_INFO_URL + Config.CP_APP_ID + "/", constructRequest(context, function),
                new IHttpRequestListener() {
                    @Override
                    public void onComplete(byte[] response) {
                        if ((response != null)) {
                            listener.onSuccess(RESULT_NO_ERROR, null);
                        } else {
                            listener.onFailure();
                        }
                    }
                }, Config.CP_APP_KEY);

    }


    /**
     * Sends command 1202 with a player_report_req object; any non-null reply counts as success
     * with a null payload.
     */
    public static void uploadPlayerCertInfoRequest(Context context, QueryCertInfo info, final IProtoRequestListener listener) {
        JSONObject userInfoJson = new JSONObject();
        JSONObject function = new JSONObject();

        try {
            function.put("cmd", FFServerRequest.CMD_UPLOAD_USER_CERT_INFO);
            function.put("player_report_req", userInfoJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncNetRunner.getInstance().request(Urls.UPLOAD_PLAYER_CERT_INFO_URL + Config.CP_APP_ID + "/", constructRequest(context, function),
                new IHttpRequestListener() {
                    @Override
                    public void onComplete(byte[] response) {
                        if ((response != null)) {
                            listener.onSuccess(RESULT_NO_ERROR, null);
                        } else {
                            listener.onFailure();
                        }
                    }
                }, Config.CP_APP_KEY);

    }

    /**
     * Builds the order payload from payParam through PayParamConverter and takes server_id from
     * it. Unlike init and login, the reply triggers no toast and stores no state. onSuccess gets
     * the result code and function_res; onFailure covers a null reply or a missing function_res.
     */
    public static void payRequest(Context context, PayParam payParam, final IProtoRequestListener listener) {
        server_id = payParam.serverId;
        JSONObject function = new JSONObject();
        try {
            function.put("cmd", FFServerRequest.CMD_ORDER);
            function.put("third_pay_req", PayParamConverter.convertToFFJson(payParam));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncNetRunner.getInstance().request(Urls.PAY_URL + Config.CP_APP_ID + "/", constructRequest(context, function),
                new IHttpRequestListener() {
                    @Override
                    public void onComplete(byte[] response) {
                        if (response != null) {
                            try {
                                JSONObject functionRes = (new JSONObject(new String(response))).getJSONObject("function_res");
                                int result = functionRes.optInt("result");
                                listener.onSuccess(result, functionRes);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onFailure();
                            }
                        } else {
                            listener.onFailure();
                        }
                    }
                }, Config.CP_APP_KEY);

    }

    /**
     * Works like the other payRequest but sends the caller-built payJson as third_pay_req;
     * payParam only supplies the server id.
     */
    public static void payRequest(Context context, PayParam payParam, JSONObject payJson, final IProtoRequestListener listener) {
        server_id = payParam.serverId;
        JSONObject function = new JSONObject();
        try {
            function.put("cmd", FFServerRequest.CMD_ORDER);
            function.put("third_pay_req", payJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncNetRunner.getInstance().request(Urls.PAY_URL + Config.CP_APP_ID + "/", constructRequest(context, function),
                new IHttpRequestListener() {
                    @Override
                    public void onComplete(byte[] response) {
                        if (response != null) {
                            try {
                                JSONObject functionRes = (new JSONObject(new String(response))).getJSONObject("function_res");
                                int result = functionRes.optInt("result");
                                listener.onSuccess(result, functionRes);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onFailure();
                            }
                        } else {
                            listener.onFailure();
                        }
                    }
                }, Config.CP_APP_KEY);

    }

    /**
     * Sends command 1004 with an empty-string ping_req; the reply is handled the same way as in
     * payRequest.
     */
    public static void heartBeatRequest(Context context, final IProtoRequestListener listener) {
        JSONObject function = new JSONObject();
        try {
            function.put("cmd", FFServerRequest.CMD_HEART_BEAT);
            function.put("ping_req", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncNetRunner.getInstance().request(Urls.HEART_BEAT_URL + Config.CP_APP_ID + "/", constructRequest(context, function),
                new IHttpRequestListener() {
                    @Override
                    public void onComplete(byte[] response) {

                        if (response != null) {
                            try {
                                JSONObject functionRes = (new JSONObject(new String(response))).getJSONObject("function_res");
                                int result = functionRes.optInt("result");
                                listener.onSuccess(result, functionRes);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onFailure();
                            }
                        } else {
                            listener.onFailure();
                        }
                    }
                }, Config.CP_APP_KEY);

    }
}
