/*
 * Adapts the game-facing SdkInterface onto a delegate IGPApi, pairing most calls with a backend
 * request through FFServerRequest and converting the delegate's result objects into this
 * interface's message types. Most results are posted to a main-looper Handler, so game listeners
 * run on the UI thread whatever thread produced them. Login state (uid, username, access token)
 * comes from the backend's login_res and is cleared by innerLogout, which also stops the heartbeat
 * thread that a successful login starts. Init runs a backend request before the delegate's own
 * init, and a few optional bridge hooks on the delegate are looked up by reflection, with any
 * failure there logged and ignored.
 */
package com.lanmera.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.veltevio.sdk.access.GPExitResult;
import com.veltevio.sdk.access.GPOpenCertWindowResult;
import com.veltevio.sdk.access.GPPayResult;
import com.veltevio.sdk.access.GPQueryCertInfo;
import com.veltevio.sdk.access.GPQueryCertResult;
import com.veltevio.sdk.access.GPSDKGamePayment;
import com.veltevio.sdk.access.GPSDKInitResult;
import com.veltevio.sdk.access.GPUploadPlayerInfoResult;
import com.veltevio.sdk.access.GPUserResult;
import com.veltevio.sdk.access.IGPApi;
import com.veltevio.sdk.access.IGPDestroyAccountObsv;
import com.veltevio.sdk.access.IGPExitObsv;
import com.veltevio.sdk.access.IGPOpenCertWindowObsv;
import com.veltevio.sdk.access.IGPPayObsv;
import com.veltevio.sdk.access.IGPQueryCertInfoObsv;
import com.veltevio.sdk.access.IGPSDKInitObsv;
import com.veltevio.sdk.access.IGPSDKInnerEventObserver;
import com.veltevio.sdk.access.IGPUploadPlayerInfoObsv;
import com.veltevio.sdk.access.IGPUserObsv;
import com.lanmera.https.FFServerRequest;
import com.lanmera.https.base.Config;
import com.lanmera.https.base.IProtoRequestListener;
import com.lanmera.utils.ApplicationUtils;
import com.lanmera.utils.LogTool;
import com.lanmera.utils.ToastUtils;
import com.lanmera.xsdk.ExitListener;
import com.lanmera.xsdk.ExitMessage;
import com.lanmera.xsdk.IDestroyAccountListener;
import com.lanmera.xsdk.InitListener;
import com.lanmera.xsdk.InitMessage;
import com.lanmera.xsdk.LoginChangeListener;
import com.lanmera.xsdk.LoginListener;
import com.lanmera.xsdk.LoginMessage;
import com.lanmera.xsdk.OpenCertWindowListener;
import com.lanmera.xsdk.OpenCertWindowMessage;
import com.lanmera.xsdk.PayListener;
import com.lanmera.xsdk.PayMessage;
import com.lanmera.xsdk.PayParam;
import com.lanmera.xsdk.QueryCertInfo;
import com.lanmera.xsdk.QueryCertInfoListener;
import com.lanmera.xsdk.QueryCertInfoMessage;
import com.lanmera.xsdk.RoleInfo;
import com.lanmera.xsdk.SdkInterface;
import com.lanmera.xsdk.SetRoleInfoListener;
import com.lanmera.xsdk.SetRoleInfoMessage;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A process-wide singleton: both constructors are private, so the two getInstance overloads are
 * the only way to obtain it.
 */
public class XSDK2GPApi implements SdkInterface {

    private static final String TAG = "XSDK2GPApi";

    /**
     * Created once by whichever getInstance overload runs first and never replaced afterwards.
     */
    private static SdkInterface instance;
    /**
     * Does the platform work. It is null when the instance came from the no-argument getInstance;
     * then delegate calls are skipped and the listeners waiting on them are not called.
     */
    private IGPApi mDelegateXSdk;
    /**
     * Bound to the main looper; the notify helpers post through it so game callbacks arrive on the
     * UI thread even when network or delegate callbacks ran elsewhere.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * These three fields use the empty string to mean not logged in. They are filled only from a
     * backend login_res and reset by innerLogout.
     */
    private String loginUin = "";
    private String username = "";
    private String accessToken = "";

    /**
     * Replaced on each startHeartBeat. It is not set to null when stopped; stopHeartBeat checks
     * the thread's state instead.
     */
    private HandlerThread heartBeatThread;
    /**
     * The only message code the heartbeat handler acts on; any other what value is ignored.
     */
    private static final int MSG_HEARTBEAT = 101;
    private static final long DEFAULT_HEART_BEAT_FIRST = 8000;//首次心跳延时
    private static final long DEFAULT_HEART_BEAT_GAP = 60000;//心跳间隔时间

    /**
     * Double-checked creation. If the delegate overload ran first, this returns that instance.
     * Otherwise it builds one with a null delegate, and later getInstance(delegate) calls return
     * that delegate-less instance.
     */
    public static SdkInterface getInstance() {
        if (instance == null) {
            synchronized (XSDK2GPApi.class) {
                if (instance == null) {
                    instance = new XSDK2GPApi();
                }
            }
        }
        return instance;
    }

    /**
     * The delegate is used only when no instance exists yet, so the first caller wins and later
     * arguments are ignored.
     */
    public static SdkInterface getInstance(IGPApi delegate) {
        if (instance == null) {
            synchronized (XSDK2GPApi.class) {
                if (instance == null) {
                    instance = new XSDK2GPApi(delegate);
                }
            }
        }
        return instance;
    }

    private XSDK2GPApi(IGPApi delegate) {
        mDelegateXSdk = delegate;
    }

    private XSDK2GPApi(){}

    /**
     * 处理初始化回调
     */
    private void notifyInitResult(final InitListener listener, final int result) {
        // Posting makes the callback asynchronous even when initSdk reports an error
        // synchronously; for example, missing meta-data reaches the listener only after initSdk
        // has returned. A null listener is checked inside the runnable and simply skipped.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    InitMessage initMessage = new InitMessage();
                    initMessage.mMessageCode = result;
                    listener.onInitCallback(initMessage);
                }
            }
        });
    }

    /**
     * 处理登录回调
     */
    private void notifyLoginResult(final LoginListener loginListener, final int result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loginListener != null) {
                    LoginMessage loginMessage = new LoginMessage();
                    loginMessage.mMessageCode = result;
                    loginListener.onLoginCallback(loginMessage);
                }
            }
        });
    }

    /**
     * 处理支付回调
     */
    private void notifyPayResult(final PayListener payListener, final int result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (payListener != null) {
                    PayMessage payMessage = new PayMessage();
                    payMessage.mMessageCode = result;
                    payListener.onPayCallback(payMessage);
                }
            }
        });
    }

    /**
     * 处理设置角色回调
     */
    private void notifySetRoleResult(final SetRoleInfoListener setRoleInfoListener, final int result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (setRoleInfoListener != null) {
                    SetRoleInfoMessage setRoleInfoMessage = new SetRoleInfoMessage();
                    setRoleInfoMessage.mMessageCode = result;
                    setRoleInfoListener.onSetRoleInfoCallback(setRoleInfoMessage);
                }
            }
        });
    }

    /**
     * 处理设置退出回调
     */
    private void notifyExitResult(final ExitListener exitListener, final int result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (exitListener != null) {
                    ExitMessage exitMessage = new ExitMessage();
                    exitMessage.mMessageCode = result;
                    exitListener.onExitCallback(exitMessage);
                }
            }
        });
    }

    /**
     * 处理打开防沉迷界面回调
     */
    private void notifyOpenCertWindowResult(final OpenCertWindowListener openCertWindowListener, final int result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (openCertWindowListener != null) {
                    OpenCertWindowMessage openCertWindowMessage = new OpenCertWindowMessage();
                    openCertWindowMessage.mMessageCode = result;
                    openCertWindowListener.onOpenCertWindowFinish(openCertWindowMessage);
                }
            }
        });
    }

    /**
     * 处理查询防沉迷信息cb
     */
    private void notifyQueryCertInfoWindowResult(final QueryCertInfoListener listener, final QueryCertInfoMessage msg, final QueryCertInfo info){
        // The converted message and info are handed over as they are; either may be whatever
        // QueryCertConverter returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(listener != null){
                    listener.onQueryCertInfoFinish(msg, info);
                }
            }
        });
    }

    /**
     * Calling stopHeartBeat first keeps at most one heartbeat loop alive across repeated logins.
     * Each loop owns a fresh HandlerThread and Handler, and the first beat fires 8 seconds after
     * login.
     */
    private void startHeartBeat() {
        stopHeartBeat();
        LogTool.i(TAG, "startHeartBeat");
        heartBeatThread = new HandlerThread("heartBeat");
        heartBeatThread.start();
        Handler handler = new Handler(heartBeatThread.getLooper()) {
            // Kept by the handler across beats, so a response without ping_res reuses the previous
            // delay instead of resetting to the default.
            private long nextPingDelay = DEFAULT_HEART_BEAT_GAP;
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_HEARTBEAT) {
                    LogTool.i(TAG, "send heartbeat");
                    // The callback schedules the next beat on this same handler. Once the thread's
                    // looper has quit, those sends are rejected, which is how a stopped loop ends.
                    FFServerRequest.heartBeatRequest(ApplicationUtils.getContext(), new IProtoRequestListener() {
                        @Override
                        public void onSuccess(int retcode, JSONObject functionRes) {
                            //心跳成功，按服务端返回的间隔发下一次心跳
                            LogTool.i(TAG, "heartbeat res: " + functionRes.toString());
                            JSONObject pingRes = functionRes.optJSONObject("ping_res");
                            if(pingRes != null){
                                // optInt yields 0 when the key is absent, so absent, zero and
                                // negative values all fall back to the default. For example,
                                // next_ping_timeout 30 gives 30 * 1000L = 30000 ms, and 0 gives
                                // 60000 ms.
                                int nextPingTimeout = pingRes.optInt("next_ping_timeout");
                                if(nextPingTimeout > 0){
                                    nextPingDelay = nextPingTimeout * 1000L;
                                }else {
                                    nextPingDelay = DEFAULT_HEART_BEAT_GAP;
                                }
                            }

                            // Clears any beat already queued so a success leaves exactly one
                            // pending heartbeat.
                            removeMessages(MSG_HEARTBEAT);
                            sendEmptyMessageDelayed(MSG_HEARTBEAT, nextPingDelay);
                        }

                        @Override
                        public void onFailure() {
                            //失败收到再发
                            LogTool.i(TAG, "heartbeat req failed: ");
                            // A failed request retries after the fixed 60-second gap, ignoring any
                            // interval the server sent before.
                            sendEmptyMessageDelayed(MSG_HEARTBEAT, DEFAULT_HEART_BEAT_GAP);
                        }
                    });
                }
            }
        };
        handler.sendEmptyMessageDelayed(MSG_HEARTBEAT, DEFAULT_HEART_BEAT_FIRST);
    }

    /**
     * quitSafely lets already-due messages run but drops delayed ones, so the next scheduled beat
     * never fires. A request already in flight may still call back, but its reschedule goes to a
     * quit looper and is dropped.
     */
    private void stopHeartBeat() {
        if (heartBeatThread != null && heartBeatThread.getState() != Thread.State.TERMINATED) {
            heartBeatThread.quitSafely();
            Log.i(TAG, "stopHeartBeat quitSafely: ");
        }
    }

    @Override
    public void initSdk(final Context context, final InitListener initListener) {
        // Result codes reported here are 2 for missing or invalid app configuration, 1 for a
        // failed backend request, or the delegate's own init code.
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            notifyInitResult(initListener, 2);
            return;
        }
        // All three meta-data values are required. No meta-data at all, a zero id or pid, or an
        // empty key, reports code 2 without any network call.
        if (applicationInfo.metaData == null) {
            notifyInitResult(initListener, 2);
            return;
        }
        final int app_id = applicationInfo.metaData.getInt("xsdk_app_id", 0);
        final String app_key = applicationInfo.metaData.getString("xsdk_app_key", "");
        final int pid = applicationInfo.metaData.getInt("xsdk_pid", 0);
        if (app_id == 0 || pid == 0 || TextUtils.isEmpty(app_key)) {
            notifyInitResult(initListener, 2);
            return;
        }

        // The delegate is initialised only after the backend request succeeds, and with the sub
        // app id and key from Config rather than the meta-data values read above. The success
        // branch does not look at retcode.
        FFServerRequest.initRequest(context, app_id, app_key, pid, new IProtoRequestListener() {
            @Override
            public void onSuccess(int retcode, JSONObject functionRes) {
                if (mDelegateXSdk != null) {
                    String sub_app_id = String.valueOf(Config.SUB_APP_ID);
                    String sub_app_key = Config.SUB_APP_KEY;
                    mDelegateXSdk.initSdk(context, sub_app_id, sub_app_key, new IGPSDKInitObsv() {
                        @Override
                        public void onInitFinish(GPSDKInitResult gpsdkInitResult) {
                            notifyInitResult(initListener, gpsdkInitResult.mInitErrCode);
                        }
                    });
                }
            }

            @Override
            public void onFailure() {
                notifyInitResult(initListener, 1);
            }
        });
    }

    @Override
    public boolean isLogin() {
        // Reflects the delegate's session, not the fields set from login_res, so it can differ
        // from whether getLoginUin is empty.
        return mDelegateXSdk != null && mDelegateXSdk.isLogin();
    }

    @Override
    public void login(final Context context, final LoginListener loginListener) {
        // Clears local state, calls the backend logout and stops the heartbeat before anything
        // else, so a login that later fails leaves the game locally logged out.
        innerLogout();
        if (mDelegateXSdk != null) {
            mDelegateXSdk.login(context, new IGPUserObsv() {
                @Override
                public void onFinish(GPUserResult result) {
                    // Only a zero delegate error code proceeds to the backend login, which sends
                    // the delegate's uin, account name and token plus the bridge's extend info;
                    // that extend info is null when the hook is missing.
                    if (result.mErrCode == 0) {
                        FFServerRequest.loginRequest(context, mDelegateXSdk == null ? "" :
                                        mDelegateXSdk.getLoginUin(),
                                mDelegateXSdk == null ? "" : mDelegateXSdk.getAccountName(),
                                mDelegateXSdk != null ? mDelegateXSdk.getLoginToken() : "",
                                getLoginExtendInfoInternal(), new IProtoRequestListener() {
                                    @Override
                                    public void onSuccess(int retcode, JSONObject functionRes) {
                                        // The backend response must carry login_res. Without it
                                        // the game gets 1 even though the delegate login
                                        // succeeded.
                                        JSONObject jsonObject = functionRes.optJSONObject("login_res");
                                        if (jsonObject != null) {
                                            // The raw login_res is forwarded to the delegate
                                            // bridge before the local fields are filled.
                                            setLoginResJson(jsonObject.toString());

                                            // optString gives the empty string for missing keys,
                                            // which leaves that field looking logged out.
                                            loginUin = jsonObject.optString("uid");
                                            username = jsonObject.optString("username");
                                            accessToken = jsonObject.optString("access_token");
                                            notifyLoginResult(loginListener, 0);

                                            // The heartbeat starts only after a complete backend
                                            // login, after the success callback has been posted.
                                            startHeartBeat();
                                        } else {
                                            notifyLoginResult(loginListener, 1);
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                        notifyLoginResult(loginListener, 1);
                                    }
                                });
                    } else {
                        notifyLoginResult(loginListener, 1);
                    }
                }
            });
        }
    }

    @Override
    public void logout() {
        // The delegate logs out first, then local state and the heartbeat are cleared.
        if (mDelegateXSdk != null) {
            mDelegateXSdk.logout();
        }
        innerLogout();
    }

    /**
     * Shared by login, logout, exit and the delegate's logout event, so each path resets the same
     * three fields and stops the heartbeat.
     */
    private void innerLogout() {
        loginUin = "";
        username = "";
        accessToken = "";

        FFServerRequest.logout();
        stopHeartBeat();
    }

    @Override
    public void pay(final PayParam payParam, final PayListener payListener) {
        // The request body comes from getMoreParamsToPay, seeded with the converted order JSON.
        // payParam.activity serves as the request's context.
        FFServerRequest.payRequest(payParam.activity, payParam, getMoreParamsToPay(
                PayParamConverter.convertToFFJson(payParam).toString(),
                PayParamConverter.convert(payParam)), new IProtoRequestListener() {
            @Override
            public void onSuccess(int retcode, JSONObject functionRes) {
                if (retcode == FFServerRequest.RESULT_NO_ERROR) {
                    // A fresh conversion is made here, and its serial number is blanked so the
                    // delegate receives an empty one unless third_pay_res supplies an order
                    // number.
                    GPSDKGamePayment gpsdkGamePayment = PayParamConverter.convert(payParam);
                    gpsdkGamePayment.mSerialNumber = "";
                    JSONObject thirdPayRes = functionRes.optJSONObject("third_pay_res");
                    if (thirdPayRes != null) {
                        LogTool.i(TAG, "pay res json:" + thirdPayRes);
                        setPayResJson(thirdPayRes.toString());

                        // The backend's third-party order number and ext replace the converted
                        // values. optString makes both empty when absent.
                        String third_order_no = thirdPayRes.optString("third_order_no");
                        String third_ext = thirdPayRes.optString("third_ext");
                        gpsdkGamePayment.mSerialNumber = third_order_no;
                        gpsdkGamePayment.mExt = third_ext;
                    }
                    // With no delegate, a successful backend order produces no pay callback at
                    // all.
                    if (mDelegateXSdk != null) {
                        mDelegateXSdk.buy(gpsdkGamePayment, new IGPPayObsv() {
                            @Override
                            public void onPayFinish(GPPayResult gpPayResult) {
                                notifyPayResult(payListener, gpPayResult.mErrCode);
                            }
                        });
                    }
                } else {
                    // A server-side error shows the server's msg as a toast when present, then
                    // reports 1000. A transport failure also reports 1000, but without a toast.
                    String errorMsg = functionRes.optString("msg");
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToastUtils.show(errorMsg);
                    }
                    notifyPayResult(payListener, 1000);
                }
            }

            @Override
            public void onFailure() {
                notifyPayResult(payListener, 1000);
            }
        });
    }

    @Override
    public void setRoleInfo(RoleInfo roleInfo, final SetRoleInfoListener setRoleInfoListener) {
        // The backend upload runs independently and its outcome is ignored. The game's listener
        // hears only the delegate upload's result code.
        FFServerRequest.uploadPlayerInfoRequest(ApplicationUtils.getContext(), roleInfo, new IProtoRequestListener() {
            @Override
            public void onSuccess(int retcode, JSONObject functionRes) {

            }

            @Override
            public void onFailure() {

            }
        });

        if (mDelegateXSdk != null) {
            mDelegateXSdk.uploadPlayerInfo(RoleInfoConverter.convert(roleInfo), new IGPUploadPlayerInfoObsv() {
                @Override
                public void onUploadFinish(GPUploadPlayerInfoResult gpUploadPlayerInfoResult) {
                    notifySetRoleResult(setRoleInfoListener, gpUploadPlayerInfoResult.mResultCode);
                }
            });
        }
    }

    @Override
    public void exit(final ExitListener exitListener) {
        if (mDelegateXSdk != null) {
            mDelegateXSdk.exit(new IGPExitObsv() {
                @Override
                public void onExitFinish(GPExitResult gpExitResult) {
                    // Result code 1 clears local login state and the heartbeat before the game is
                    // notified. Every code, including 1, is forwarded unchanged.
                    if (gpExitResult.mResultCode == 1) {
                        //退出游戏
                        innerLogout();
                    }
                    notifyExitResult(exitListener, gpExitResult.mResultCode);
                }
            });
        }
    }

    @Override
    public void setLoginChangeListener(final LoginChangeListener loginChangeListener) {
        // Registers only when both the listener and the delegate exist, so passing null does not
        // remove an observer that was set earlier.
        if (loginChangeListener != null && mDelegateXSdk != null) {
            mDelegateXSdk.setSDKInnerEventObserver(new IGPSDKInnerEventObserver() {
                @Override
                public void onSdkLogout() {
                    //sdk状态改成未登录
                    innerLogout();
                    // Unlike the other callbacks, this is called directly rather than posted to
                    // mHandler, so it runs on whatever thread the delegate raised the event on.
                    loginChangeListener.onOnlySdkLogout();
                }

                // The switch-account event is acknowledged without touching local state or calling
                // the game.
                @Override
                public void onSdkSwitchAccount() {
                    //切换账号, 不通知游戏
                }
            });
        }
    }

    /**
     * 查询实名认证信息
     * @param listener
     */
    @Override
    public void queryCertInfo(final QueryCertInfoListener listener) {
        if (mDelegateXSdk != null) {
            mDelegateXSdk.queryCertInfo(new IGPQueryCertInfoObsv() {
                @Override
                public void onQueryCertInfoFinish(GPQueryCertResult queryCertResult, GPQueryCertInfo queryCertInfo) {
                    // Both the result and the info are converted to this interface's types before
                    // being posted.
                    notifyQueryCertInfoWindowResult(listener, QueryCertConverter.convertMessage(queryCertResult),
                            QueryCertConverter.convertInfo(queryCertInfo));
                }
            });
        }
    }

    /**
     * 调用防沉迷界面
     * @param openCertWindowListener
     */
    @Override
    public void openCertWindow(final OpenCertWindowListener openCertWindowListener) {
        if (mDelegateXSdk != null) {
            mDelegateXSdk.openCertWindow(new IGPOpenCertWindowObsv() {
                @Override
                public void onOpenCertWindowFinish(GPOpenCertWindowResult gpOpenCertWindowResult) {
                    // The delegate's error code is forwarded unchanged.
                    notifyOpenCertWindowResult(openCertWindowListener, gpOpenCertWindowResult.mErrCode);
                }
            });
        }
    }

    /**
     * 获取渠道名称
     */
    @Override
    public String getChannelName() {
        // Returns null when there is no delegate, so callers must handle a null channel name.
        if (mDelegateXSdk != null) {
            return mDelegateXSdk.getChannelName();
        }

        return null;
    }

    /**
     * 销毁账号
     * @param listener
     */
    @Override
    public void destroyAccount(final IDestroyAccountListener listener) {
        // Without a listener the delegate is not called. The result goes to the listener directly,
        // without being posted to the main thread.
        if (mDelegateXSdk != null && listener != null) {
            mDelegateXSdk.destroyAccount(new IGPDestroyAccountObsv() {
                @Override
                public void onDestroyCallback(int result) {
                    listener.onCallback(result);
                }
            });
        }
    }

    @Override
    public String getLoginUin() {
        // These three getters return values from the backend login_res; they are empty before
        // login and after any innerLogout.
        return loginUin;
    }

    @Override
    public String getAccountName() {
        return username;
    }

    @Override
    public String getLoginToken() {
        return accessToken;
    }

    // 以下函数由XSDK bridge来实现，并通过java反射调用
    private Map<String, String> getLoginExtendInfoInternal() {
        // getMethod finds only public methods, including inherited ones. A null delegate makes
        // getClass throw, which is caught, so the method then returns null like any other failure.
        try {
            Class<?> clazz = mDelegateXSdk.getClass();
            LogTool.i(TAG, clazz.getName());
            Method method = clazz.getMethod("getLoginExtendInfo");
            method.setAccessible(true);
            return (Map<String, String>)method.invoke(mDelegateXSdk == null ? this : mDelegateXSdk);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * If the delegate has no public setLoginResJson(String), the lookup throws, the error is
     * logged, and login continues unaffected.
     */
    private void setLoginResJson(String loginResJson) {
        try {
            LogTool.i(TAG, "bridge反射调用setLoginResJson");
            Class<?> clazz = mDelegateXSdk.getClass();
            LogTool.i(TAG, clazz.getName());
            Method method = clazz.getMethod("setLoginResJson", String.class);
            method.setAccessible(true);
            method.invoke(mDelegateXSdk, loginResJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same optional-hook pattern as setLoginResJson. A missing or failing hook does not stop the
     * payment from going ahead.
     */
    private void setPayResJson(String payResJson) {
        try {
            LogTool.i(TAG, "bridge反射调用setPayResJson：" + payResJson);
            Class<?> clazz = mDelegateXSdk.getClass();
            LogTool.i(TAG, clazz.getName());
            Method method = clazz.getMethod("setPayResJson", String.class);
            method.setAccessible(true);
            method.invoke(mDelegateXSdk, payResJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parsed ffJson is only the fallback: when the bridge method exists, its return value
     * replaces it entirely, even if that value is null. If parsing fails and the bridge is absent,
     * the result is null and that is what pay sends.
     */
    public JSONObject getMoreParamsToPay(String ffJson, GPSDKGamePayment gameBags) {
        JSONObject result = null;
        try {
            result = new JSONObject(ffJson);
        } catch (JSONException e) {
            e.printStackTrace();
            LogTool.i(TAG, "json有问题:" + ffJson);
        }

        try {
            LogTool.i(TAG, "bridge反射调用getMoreParamsToPay：" + ffJson);
            Class<?> clazz = mDelegateXSdk.getClass();
            LogTool.i(TAG, clazz.getName());
            Method method = clazz.getMethod("getMoreParamsToPay", String.class, GPSDKGamePayment.class);
            method.setAccessible(true);
            result = (JSONObject)method.invoke(mDelegateXSdk, ffJson, gameBags);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
