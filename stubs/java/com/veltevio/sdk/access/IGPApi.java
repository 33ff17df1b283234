package com.veltevio.sdk.access;

/** Part of the channel SDK stand-in (stubs/): a plain replacement of the channel sign-in and billing SDK. */
public interface IGPApi {
    void initSdk(android.content.Context context, String appId, String appKey, IGPSDKInitObsv obsv);

    boolean isLogin();

    void login(android.content.Context context, IGPUserObsv obsv);

    String getLoginUin();

    String getAccountName();

    String getLoginToken();

    void logout();

    void buy(GPSDKGamePayment payment, IGPPayObsv obsv);

    void uploadPlayerInfo(GPSDKPlayerInfo playerInfo, IGPUploadPlayerInfoObsv obsv);

    void exit(IGPExitObsv obsv);

    void setSDKInnerEventObserver(IGPSDKInnerEventObserver observer);

    void queryCertInfo(IGPQueryCertInfoObsv obsv);

    void openCertWindow(IGPOpenCertWindowObsv obsv);

    String getChannelName();

    void destroyAccount(IGPDestroyAccountObsv obsv);
}
