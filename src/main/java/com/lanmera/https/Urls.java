/*
 * Holds the server endpoints. The host is chosen once at class load from CheckList.isUrlTest, and
 * each path is appended to it; callers add the app id and a trailing slash.
 */
package com.lanmera.https;

import com.lanmera.sdk.CheckList;

public class Urls {


    /**
     * 外网测试地址
     */
    public static String HOST_URL_TEST = "https://api.testing.sdk-server.example/";

    /**
     * 正式服地址
     */
    public static String HOST_URL_FORMAL = "https://api.sdk-server.example/";

    /**
     * 按 CheckList.isUrlTest 选择测试或正式地址
     */
    public static final String HOST_URL = CheckList.isUrlTest ? HOST_URL_TEST : HOST_URL_FORMAL;
    /**
     * These strings are built at class load, so changing HOST_URL_TEST or HOST_URL_FORMAL
     * afterwards alters none of them.
     */
    public static String INIT_URL = HOST_URL + "api/user_init/";
    public static String LOGIN_URL = HOST_URL + "api/user_login/";
    public static String PAY_URL = HOST_URL + "pay/parnter_order/";
    public static String UPLOAD_PLAYER_INFO_URL = HOST_URL + "api/ff_game_report/";
    public static String UPLOAD_PLAYER_CERT_INFO_URL = HOST_URL + "api/user_init/";
    public static String HEART_BEAT_URL = HOST_URL + "api/ff_online_report/";
}
