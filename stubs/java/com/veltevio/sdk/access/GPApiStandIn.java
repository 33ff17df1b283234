package com.veltevio.sdk.access;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stand-in for the channel sign-in and billing SDK (stubs/), not the real SDK. Sign-in succeeds
 * with the stand-in's own account and isLogin follows login and logout. Billing answers unpaid
 * (PAY_UNPAID) unless a test's own call to markNextPurchasePaid marks the next purchase paid.
 * logoutInSdk plays a logout inside the SDK's own UI.
 */
public class GPApiStandIn implements IGPApi {

    public static final String ACCOUNT_UIN = "standin_10001";
    public static final String ACCOUNT_NAME = "standin_player";
    public static final int ACCOUNT_AGE = 18;
    public static final int PAY_UNPAID = 1;

    private static final GPApiStandIn INSTANCE = new GPApiStandIn();

    private boolean mLogin;
    private boolean mCertified;
    private String mToken = "";
    private boolean mNextLoginCancelled;
    private boolean mNextPurchasePaid;
    private IGPSDKInnerEventObserver mObserver;

    public static GPApiStandIn getInstance() {
        return INSTANCE;
    }

    /** For tests only: the next purchase is paid. */
    public void markNextPurchasePaid() {
        mNextPurchasePaid = true;
    }

    /** For tests only: the player cancels the next sign-in. */
    public void cancelNextLogin() {
        mNextLoginCancelled = true;
    }

    /** The player logs out inside the SDK's own UI. */
    public void logoutInSdk() {
        logout();
        if (mObserver != null) {
            mObserver.onSdkLogout();
        }
    }

    @Override
    public void initSdk(Context context, String appId, String appKey, IGPSDKInitObsv obsv) {
        GPSDKInitResult result = new GPSDKInitResult();
        result.mInitErrCode = TextUtils.isEmpty(appKey) ? 1 : 0;
        obsv.onInitFinish(result);
    }

    @Override
    public boolean isLogin() {
        return mLogin;
    }

    @Override
    public void login(Context context, IGPUserObsv obsv) {
        GPUserResult result = new GPUserResult();
        if (mNextLoginCancelled) {
            mNextLoginCancelled = false;
            result.mErrCode = 1;
        } else {
            mLogin = true;
            mToken = UUID.randomUUID().toString();
        }
        obsv.onFinish(result);
    }

    @Override
    public String getLoginUin() {
        return mLogin ? ACCOUNT_UIN : "";
    }

    @Override
    public String getAccountName() {
        return mLogin ? ACCOUNT_NAME : "";
    }

    @Override
    public String getLoginToken() {
        return mLogin ? mToken : "";
    }

    @Override
    public void logout() {
        mLogin = false;
        mToken = "";
    }

    @Override
    public void buy(GPSDKGamePayment payment, IGPPayObsv obsv) {
        GPPayResult result = new GPPayResult();
        result.mErrCode = mLogin && mNextPurchasePaid && !TextUtils.isEmpty(payment.mSerialNumber) ? 0 : PAY_UNPAID;
        mNextPurchasePaid = false;
        obsv.onPayFinish(result);
    }

    @Override
    public void uploadPlayerInfo(GPSDKPlayerInfo playerInfo, IGPUploadPlayerInfoObsv obsv) {
        GPUploadPlayerInfoResult result = new GPUploadPlayerInfoResult();
        result.mResultCode = mLogin ? 0 : 1;
        obsv.onUploadFinish(result);
    }

    /** The player confirms the exit: result 1, and the SDK's session ends. */
    @Override
    public void exit(IGPExitObsv obsv) {
        logout();
        GPExitResult result = new GPExitResult();
        result.mResultCode = 1;
        obsv.onExitFinish(result);
    }

    @Override
    public void setSDKInnerEventObserver(IGPSDKInnerEventObserver observer) {
        mObserver = observer;
    }

    @Override
    public void queryCertInfo(IGPQueryCertInfoObsv obsv) {
        GPQueryCertResult result = new GPQueryCertResult();
        result.mErrCode = mLogin ? 0 : 1;
        GPQueryCertInfo info = new GPQueryCertInfo();
        info.mHasCertified = mLogin && mCertified;
        info.mAge = info.mHasCertified ? ACCOUNT_AGE : 0;
        obsv.onQueryCertInfoFinish(result, info);
    }

    /** The player certifies the signed-in account in the window. */
    @Override
    public void openCertWindow(IGPOpenCertWindowObsv obsv) {
        GPOpenCertWindowResult result = new GPOpenCertWindowResult();
        result.mErrCode = mLogin ? 0 : 1;
        mCertified = mCertified || mLogin;
        obsv.onOpenCertWindowFinish(result);
    }

    @Override
    public String getChannelName() {
        return "standin";
    }

    @Override
    public void destroyAccount(IGPDestroyAccountObsv obsv) {
        int result = mLogin ? 0 : -1;
        if (mLogin) {
            mCertified = false;
            logout();
        }
        obsv.onDestroyCallback(result);
    }
}
