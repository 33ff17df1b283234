/*
 * Runs the whole SDK flow as one chain of callbacks: it starts the crash reporter, obtains the
 * SdkInterface, then runs init, login, setRoleInfo, pay and queryCertInfo, then logs out and
 * finishes. Each step is started only from inside the previous step's callback, so the order is
 * fixed by nesting rather than by separate calls. The methods share only mSdk. Init and login
 * continue only on result code 0. setRoleInfo and pay continue whatever their code. A stop
 * anywhere leaves the Activity open.
 */
package com.lanmera.example;

import android.app.Activity;
import android.os.Bundle;

import com.lanmera.xsdk.Callback;
import com.lanmera.xsdk.InitListener;
import com.lanmera.xsdk.InitMessage;
import com.lanmera.xsdk.LoginChangeListener;
import com.lanmera.xsdk.LoginListener;
import com.lanmera.xsdk.LoginMessage;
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
import com.lanmera.xsdk.XSDK;
import com.veltevio.xsj.crasheye.Crasheye;
import com.veltevio.xsj.crasheye.ScriptExceptionHanler;

/**
 * The README's example: a game's main Activity that uses the SDK as a game does, and prints each
 * callback. It finishes after the logout.
 */
public class ExampleActivity extends Activity {

    /**
     * Null until the getSdkInterface callback assigns it; every private step reads it, so calling
     * login, pay or the others before that callback would throw NullPointerException.
     */
    private SdkInterface mSdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reporter starts first, so that it sees everything after it.
        Crasheye.init(this);
        // The first start shows the consent dialog; 同意 hands the SdkInterface over.
        XSDK.getSdkInterface(this, new Callback() {
            @Override
            public void onCallBack(SdkInterface sdkInterface) {
                // Stored before any SDK call below, because login and the later steps reach the
                // SDK only through this field.
                mSdk = sdkInterface;
                print("getSdkInterface: handed over");
                // Registered before initSdk, so the print shows a channel-side logout that happens
                // at any later point in the flow.
                mSdk.setLoginChangeListener(new LoginChangeListener() {
                    @Override
                    public void onOnlySdkLogout() {
                        print("onOnlySdkLogout");
                    }
                });
                mSdk.initSdk(ExampleActivity.this, new InitListener() {
                    @Override
                    public void onInitCallback(InitMessage initMessage) {
                        print("initSdk: code " + initMessage.mMessageCode);
                        // Any non-zero code ends the chain here: login never runs, finish is never
                        // reached, and RunExample then waits until its timeout.
                        if (initMessage.mMessageCode == 0) {
                            login();
                        }
                    }
                });
            }
        });
    }

    private void login() {
        mSdk.login(this, new LoginListener() {
            @Override
            public void onLoginCallback(LoginMessage loginMessage) {
                print("login: code " + loginMessage.mMessageCode + ", uin " + mSdk.getLoginUin()
                        + ", account " + mSdk.getAccountName() + ", token " + mSdk.getLoginToken()
                        + ", isLogin " + mSdk.isLogin() + ", channel " + mSdk.getChannelName());
                // Only code 0 moves on to role info; the getters above are printed either way, so
                // a failed login shows what the SDK holds after the failure.
                if (loginMessage.mMessageCode == 0) {
                    setRoleInfo();
                }
            }
        });
    }

    private void setRoleInfo() {
        // These role values match the role and server fields set in pay's PayParam, so both calls
        // describe the same role; change them together.
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.type = RoleInfo.TYPE_ENTER_GAME;
        roleInfo.roleId = "role_1";
        roleInfo.roleName = "Hero";
        roleInfo.roleLevel = "12";
        roleInfo.serverId = "s1";
        roleInfo.serverName = "Server 1";
        mSdk.setRoleInfo(roleInfo, new SetRoleInfoListener() {
            @Override
            public void onSetRoleInfoCallback(SetRoleInfoMessage setRoleInfoMessage) {
                print("setRoleInfo: code " + setRoleInfoMessage.mMessageCode);
                // A script error in the game's Lua code, reported as it happens.
                ScriptExceptionHanler.logScriptException("attempt to index a nil value",
                        "main.lua:42: in function 'openShop'", "lua");
                // Called whatever setRoleInfo's code is, unlike the init and login steps.
                pay();
            }
        });
    }

    private void pay() {
        PayParam payParam = new PayParam();
        payParam.activity = this;
        payParam.productName = "60 gems";
        payParam.productDesc = "a pouch of gems";
        payParam.productId = "gems_60";
        payParam.singlePrice = 6;
        payParam.count = 1;
        // Built from the current time in milliseconds, so two runs get different order ids unless
        // they start within the same millisecond.
        payParam.orderId = "order_" + System.currentTimeMillis();
        payParam.roleId = "role_1";
        payParam.roleName = "Hero";
        payParam.roleLevel = "12";
        payParam.serverId = "s1";
        payParam.serverName = "Server 1";
        // On an invalid parameter, pay returns without any callback, so queryCertInfo, logout and
        // finish never run and the Activity stays open.
        if (!payParam.checkIsValid(this)) {
            return;
        }
        mSdk.pay(payParam, new PayListener() {
            @Override
            public void onPayCallback(PayMessage payMessage) {
                print("pay: code " + payMessage.mMessageCode);
                // Runs whatever pay's code is, so a cancelled or failed payment still reaches
                // logout.
                queryCertInfo();
            }
        });
    }

    private void queryCertInfo() {
        mSdk.queryCertInfo(new QueryCertInfoListener() {
            @Override
            public void onQueryCertInfoFinish(QueryCertInfoMessage queryCertInfoMessage, QueryCertInfo queryCertInfo) {
                print("queryCertInfo: code " + queryCertInfoMessage.mMessageCode + ", age "
                        + queryCertInfo.mAge + ", certified " + queryCertInfo.mHasCertified);
                mSdk.logout();
                // Read right after logout to show what the session getters hold once the player is
                // logged out.
                print("logout: isLogin " + mSdk.isLogin() + ", uin '" + mSdk.getLoginUin() + "'");
                // Finishing the Activity is the end signal that RunExample polls isFinishing for.
                finish();
            }
        });
    }

    /**
     * The prefix separates these lines from the "[report server]" lines that RunExample prints.
     */
    private static void print(String line) {
        System.out.println("[game] " + line);
    }
}
