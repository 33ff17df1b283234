/*
 * Robolectric tests that use SdkHarness to exercise each job of the SDK interface: consent, policy
 * pages, init, login, heartbeat, role reports, pay, logout, exit, account removal, certification,
 * pay-parameter checks, toasts and the cert upload. Most tests log in first. They then check both
 * the callback code and the JSON request the SdkServer logged, picking that request by a count of
 * requests taken before the action. GPApiStandIn supplies the channel account and its answers. The
 * sdk field lets the @After method log out and so stop the heartbeat.
 */
package com.lanmera;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanmera.https.FFServerRequest;
import com.lanmera.https.Urls;
import com.lanmera.https.base.Config;
import com.lanmera.https.base.IProtoRequestListener;
import com.lanmera.utils.ApplicationUtils;
import com.lanmera.utils.ToastUtils;
import com.lanmera.xsdk.Callback;
import com.lanmera.xsdk.ExitListener;
import com.lanmera.xsdk.ExitMessage;
import com.lanmera.xsdk.IDestroyAccountListener;
import com.lanmera.xsdk.LoginChangeListener;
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
import com.lanmera.xsdk.XSDK;
import com.veltevio.sdk.access.GPApiStandIn;
import com.veltevio.sdk.plugin.util.SPCenter;

import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import static com.lanmera.SdkHarness.activity;
import static com.lanmera.SdkHarness.await;
import static com.lanmera.SdkHarness.awaitRequest;
import static com.lanmera.SdkHarness.consentDialog;
import static com.lanmera.SdkHarness.find;
import static com.lanmera.SdkHarness.handOver;
import static com.lanmera.SdkHarness.idle;
import static com.lanmera.SdkHarness.loggedIn;
import static com.lanmera.SdkHarness.serverRequests;
import static com.lanmera.SdkHarness.server;
import static com.lanmera.SdkHarness.sleep;
import static com.lanmera.SdkHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test for each XSDK job, through the SDK as a game joins it.
 */
@RunWith(RobolectricTestRunner.class)
public class XsdkJobsTest {

    /**
     * Preference key for consent. It is read with default true, so true means no agreement is
     * stored and false means the user agreed.
     */
    private static final String AGREE_KEY = "BIG_TREE_GAME_AGREE_PROTO";

    /**
     * Kept in a field so that stopHeartbeat can log out whatever session a test left open.
     */
    private SdkInterface sdk;

    @After
    public void stopHeartbeat() {
        if (sdk != null) {
            // Logging out stops the heartbeat, so pings from one test don't run into the next.
            sdk.logout();
        }
    }

    @Test
    public void consentHandsOverOnceAgreedThenWithoutDialog() {
        Activity activity = activity();
        sdk = handOver(activity);
        // Agreeing stores false under the key.
        assertFalse(SPCenter.getBoolean(AGREE_KEY, true));
        // Dialog count before the second call; it must not grow.
        int dialogs = ShadowDialog.getShownDialogs().size();
        final AtomicReference<SdkInterface> again = new AtomicReference<SdkInterface>();
        XSDK.getSdkInterface(activity, new Callback() {
            @Override
            public void onCallBack(SdkInterface sdkInterface) {
                again.set(sdkInterface);
            }
        });
        // Once consent is stored, the same interface instance comes back at once, with no new
        // dialog.
        assertSame(sdk, await(again));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void disagreeClosesTheDialogAndEndsTheProcess() {
        final AtomicReference<SdkInterface> handed = new AtomicReference<SdkInterface>();
        XSDK.getSdkInterface(activity(), new Callback() {
            @Override
            public void onCallBack(SdkInterface sdkInterface) {
                handed.set(sdkInterface);
            }
        });
        idle();
        Dialog dialog = consentDialog();
        // Kept so that the finally block can restore it.
        SecurityManager previous = System.getSecurityManager();
        // System.exit would end the test run: the exit is stopped and seen here instead.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // Turns the exit into an exception that carries the status, so exit(0) gives "exit
                // 0".
                throw new SecurityException("exit " + status);
            }

            // Allows every other permission check, so only exit is blocked.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            // Tapping 不同意 must call System.exit before tap returns; reaching fail means it did
            // not.
            tap(dialog, "不同意");
            fail("the process goes on");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The dialog is closed, the callback never ran, and the consent key stays at its default
        // true.
        assertFalse(dialog.isShowing());
        assertNull(handed.get());
        assertTrue(SPCenter.getBoolean(AGREE_KEY, true));
    }

    @Test
    public void policyLinksOpenThePolicyPages() {
        // A null callback is enough, since only the dialog is inspected.
        XSDK.getSdkInterface(activity(), null);
        idle();
        // The body text, found by its leading 感谢您, carries the policy links as ClickableSpans.
        TextView content = find(consentDialog().getWindow().getDecorView(), TextView.class, "感谢您");
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        String[] names = {"《用户协议》", "《隐私政策》"};
        // type 1 and 2 serve both as the policy_type in the URL and, minus one, as the span index.
        // The first link is 《用户协议》 and the second is 《隐私政策》.
        for (int type = 1; type <= 2; type++) {
            ClickableSpan link = links[type - 1];
            assertEquals(names[type - 1], text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
            link.onClick(content);
            Dialog page = ShadowDialog.getLatestDialog();
            WebView webView = find(page.getWindow().getDecorView(), WebView.class, null);
            // appid 1001 and sub_channel_id 3 come from the manifest meta-data, as the case
            // without meta-data below shows.
            assertEquals(Urls.HOST_URL_FORMAL + "privacy_policy?appid=1001&sub_channel_id=3&policy_type=" + type,
                    shadowOf(webView).getLastLoadedUrl());
            // The page's 关闭 button must dismiss it before the next link is tried.
            assertTrue(tap(page, "关闭"));
            assertFalse(page.isShowing());
        }

        // A game whose manifest has no meta-data still gets the page, with both ids 0.
        shadowOf(content.getContext().getPackageManager()).getInternalMutablePackageInfo(
                content.getContext().getPackageName()).applicationInfo.metaData = null;
        // Clicks the second link again now that the meta-data is gone.
        links[1].onClick(content);
        WebView webView = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class, null);
        assertEquals(Urls.HOST_URL_FORMAL + "privacy_policy?appid=0&sub_channel_id=0&policy_type=2",
                shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void initSdkInitsOnTheServerThenTheChannel() throws Exception {
        server();
        Activity activity = activity();
        sdk = handOver(activity);
        // Cleared so that the check below shows init sets it to the key the SdkServer was made
        // with.
        Config.SUB_APP_KEY = "";
        // Count taken before init, so awaitRequest returns the init request this call sent.
        int before = serverRequests(FFServerRequest.CMD_INIT);
        assertEquals(0, SdkHarness.init(sdk, activity));
        JSONObject request = awaitRequest(FFServerRequest.CMD_INIT, before);
        assertEquals("1001", request.getJSONObject("game_info").getString("appid"));
        // 2001 and sub_app_key are the sub-app values passed to SdkServer in SdkHarness.server.
        assertEquals(2001, Config.SUB_APP_ID);
        assertEquals("sub_app_key", Config.SUB_APP_KEY);
        // PAID only needs to be positive here.
        assertTrue(Config.PAID > 0);
    }

    @Test
    public void loginSignsInThenLogsInOnTheServer() throws Exception {
        server();
        int before = serverRequests(FFServerRequest.CMD_LOGIN);
        sdk = loggedIn();
        JSONObject login = awaitRequest(FFServerRequest.CMD_LOGIN, before);
        // The login request carries the channel account's uin from GPApiStandIn.
        assertEquals(GPApiStandIn.ACCOUNT_UIN, login.getJSONObject("function").getJSONObject("login_req").getString("uid"));
        assertEquals(GPApiStandIn.ACCOUNT_UIN, sdk.getLoginUin());
        assertEquals(GPApiStandIn.ACCOUNT_NAME, sdk.getAccountName());
        // A role report shows the session that the SDK sends with later requests.
        JSONObject gameInfo = roleReport(new RoleInfo()).getJSONObject("game_info");
        assertEquals(sdk.getLoginUin(), gameInfo.getString("uid"));
        assertEquals(sdk.getLoginToken(), gameInfo.getString("access_token"));
        // The token in use is not the channel's own login token.
        assertNotEquals(GPApiStandIn.getInstance().getLoginToken(), sdk.getLoginToken());
        // fuid must hold a positive id after login.
        assertTrue(gameInfo.getInt("fuid") > 0);
    }

    @Test
    public void heartbeatFollowsTheServersIntervalUntilLogout() throws Exception {
        // The server answers the next ping with a 30 s interval. The finally block puts 60 back
        // for later tests.
        server().setNextPingTimeout(30);
        try {
            sdk = loggedIn();
            int pings = serverRequests(FFServerRequest.CMD_HEART_BEAT);
            // Seven seconds on the clock send nothing. One more second, 8 in all, brings the next
            // ping, which awaitRequest then waits for.
            assertEquals(pings, pingsAfter(7));
            pingsAfter(1);
            awaitRequest(FFServerRequest.CMD_HEART_BEAT, pings);
            // the next one is due 30 s after the reply
            assertEquals(pings + 1, pingsAfter(29));
            pingsAfter(1);
            awaitRequest(FFServerRequest.CMD_HEART_BEAT, pings + 1);
            sdk.logout();
            // After logout, two minutes on the clock bring no more pings.
            assertEquals(pings + 2, pingsAfter(120));
        } finally {
            // Goes through SdkHarness.server() so the shared server gets its 60 s interval back
            // even when the test fails.
            SdkHarness.server().setNextPingTimeout(60);
        }
    }

    @Test
    public void setRoleInfoReportsToTheServerAndTheChannel() throws Exception {
        sdk = loggedIn();
        RoleInfo role = new RoleInfo();
        // A role-create report for server s9. The request must carry roleCreate as info_type and
        // s9 as server_id.
        role.type = RoleInfo.TYPE_ROLE_CREATE;
        role.serverId = "s9";
        JSONObject report = roleReport(role);
        assertEquals("roleCreate", report.getJSONObject("function").getJSONObject("submit_role_info_req").getString("info_type"));
        assertEquals("s9", report.getJSONObject("game_info").getString("server_id"));
    }

    @Test
    public void payOrdersOnTheServerThenBuysInTheChannel() throws Exception {
        sdk = loggedIn();
        int before = serverRequests(FFServerRequest.CMD_ORDER);
        // Only the next purchase is marked paid, so the second pay call below gets PAY_UNPAID.
        GPApiStandIn.getInstance().markNextPurchasePaid();
        assertEquals(0, pay(payParam(6.5f)));
        JSONObject order = awaitRequest(FFServerRequest.CMD_ORDER, before).getJSONObject("function").getJSONObject("third_pay_req");
        // Two items at 6.5 make 13.0, which is sent as 1300, in hundredths.
        assertEquals(1300, order.getInt("order_amount"));
        assertEquals(GPApiStandIn.PAY_UNPAID, pay(payParam(6.5f)));
    }

    @Test
    public void logoutClearsTheSession() throws Exception {
        sdk = loggedIn();
        sdk.logout();
        // Concatenating checks all three at once; a null would show up as "null" and fail the
        // match.
        assertEquals("", sdk.getLoginUin() + sdk.getAccountName() + sdk.getLoginToken());
        JSONObject gameInfo = roleReport(new RoleInfo()).getJSONObject("game_info");
        // The role report after logout still goes out, but with empty uid and token and with fuid
        // 0. roleReport expects code 1 when logged out.
        assertEquals("", gameInfo.getString("uid") + gameInfo.getString("access_token"));
        assertEquals(0, gameInfo.getInt("fuid"));
    }

    @Test
    public void channelLogoutClearsTheSessionThenTellsTheGame() throws Exception {
        sdk = loggedIn();
        final AtomicReference<String> uinInCallback = new AtomicReference<String>();
        sdk.setLoginChangeListener(new LoginChangeListener() {
            @Override
            public void onOnlySdkLogout() {
                // Reads the uin inside the callback to prove the session was cleared before the
                // game is told.
                uinInCallback.set(sdk.getLoginUin());
            }
        });
        // Logs out on the channel side only, without calling sdk.logout.
        GPApiStandIn.getInstance().logoutInSdk();
        assertEquals("", await(uinInCallback));
        assertFalse(sdk.isLogin());
    }

    @Test
    public void exitPassesTheResultAndLogsOutOnOne() throws Exception {
        sdk = loggedIn();
        final AtomicReference<Integer> code = new AtomicReference<Integer>();
        sdk.exit(new ExitListener() {
            @Override
            public void onExitCallback(ExitMessage exitMessage) {
                code.set(exitMessage.mMessageCode);
            }
        });
        // The channel's result 1 is passed on, and on 1 the SDK also logs out.
        assertEquals(1, (int) await(code));
        assertEquals("", sdk.getLoginUin());
    }

    @Test
    public void destroyAccountPassesTheChannelsCode() throws Exception {
        sdk = loggedIn();
        assertEquals(IDestroyAccountListener.SUCCESS, destroyAccount());
        // The same call made again yields FAIL.
        assertEquals(IDestroyAccountListener.FAIL, destroyAccount());
    }

    @Test
    public void openCertWindowPassesTheChannelsCode() throws Exception {
        sdk = loggedIn();
        assertEquals(0, openCertWindow());
        sdk.logout();
        // After logout the code is 1.
        assertEquals(1, openCertWindow());
    }

    @Test
    public void queryCertInfoPassesCodeAgeAndCertified() throws Exception {
        sdk = loggedIn();
        // Called first; the query below then expects hasCertified true and the channel account's
        // age.
        openCertWindow();
        final AtomicReference<QueryCertInfo> info = new AtomicReference<QueryCertInfo>();
        final AtomicReference<Integer> code = new AtomicReference<Integer>();
        sdk.queryCertInfo(new QueryCertInfoListener() {
            @Override
            public void onQueryCertInfoFinish(QueryCertInfoMessage queryCertInfoMessage, QueryCertInfo queryCertInfo) {
                code.set(queryCertInfoMessage.mMessageCode);
                info.set(queryCertInfo);
            }
        });
        assertEquals(0, (int) await(code));
        assertEquals(GPApiStandIn.ACCOUNT_AGE, info.get().mAge);
        assertTrue(info.get().mHasCertified);
    }

    @Test
    public void isLoginAndChannelNameFollowTheChannel() throws Exception {
        sdk = loggedIn();
        assertTrue(sdk.isLogin());
        assertEquals("standin", sdk.getChannelName());
        sdk.logout();
        assertFalse(sdk.isLogin());
    }

    @Test
    public void checkIsValidNeedsTheRequiredFieldsAndFillsTheOptionalOnes() {
        PayParam payParam = new PayParam();
        // The optional fields start as null; checkIsValid must fill them even though the check
        // fails.
        payParam.productDesc = null;
        payParam.roleLevel = null;
        assertFalse(payParam.checkIsValid(activity()));
        idle();
        // Expects exactly 4 toasts from the failed check.
        assertEquals(4, ShadowToast.shownToastCount());
        // The result is "" only if both fields were set to empty strings; a null would give
        // "null".
        assertEquals("", payParam.productDesc + payParam.roleLevel);
        payParam.productName = "gems";
        payParam.productId = "gems_60";
        payParam.orderId = "o1";
        // With name, id and order id set, the same object passes.
        assertTrue(payParam.checkIsValid(activity()));
    }

    @Test
    public void everyRequestCarriesDeviceAndChannelInfo() throws Exception {
        sdk = loggedIn();
        JSONObject request = roleReport(new RoleInfo());
        JSONObject device = request.getJSONObject("device_info");
        assertTrue(device.getString("fdid").length() > 0);
        assertEquals(android.os.Build.MODEL, device.getString("model"));
        assertEquals(1, device.getInt("sys_platform"));
        JSONObject channel = request.getJSONObject("channel_info");
        // Expected channel values for the test app: pid 7, ext example_ext and sub_channel_id 3.
        // paid must equal the Config.PAID that init set.
        assertEquals(7, channel.getInt("pid"));
        assertEquals(Config.PAID, channel.getInt("paid"));
        assertEquals("example_ext", channel.getString("ext"));
        assertEquals(3, channel.getInt("sub_channel_id"));
    }

    @Test
    public void toastUtilsShowsTextResourcesAndFormatsFromAnyThread() throws Exception {
        // Gives ApplicationUtils the application before ToastUtils shows anything.
        ApplicationUtils.setYourApplication(activity().getApplication());
        ToastUtils.show("plain");
        idle();
        assertEquals("plain", ShadowToast.getTextOfLatestToast());
        ToastUtils.show(android.R.string.ok);
        idle();
        assertEquals(activity().getString(android.R.string.ok), ShadowToast.getTextOfLatestToast());
        // Shown from a worker thread; the toast must still appear on the main looper after idle().
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show("%s gems for %s", "60", "Hero");
            }
        });
        worker.start();
        // join makes sure the worker has posted its toast before the looper runs.
        worker.join();
        idle();
        assertEquals("60 gems for Hero", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void certInfoUploadSucceedsOnAnyReply() throws Exception {
        sdk = loggedIn();
        // A reply from the server must yield TRUE.
        assertEquals(Boolean.TRUE, certUpload());
        // Port 1 on the loopback address is expected to refuse the connection, so onFailure runs
        // and gives FALSE.
        Urls.UPLOAD_PLAYER_CERT_INFO_URL = "http://127.0.0.1:1/";
        assertEquals(Boolean.FALSE, certUpload());
    }

    /**
     * Lets a reply in flight schedule the next ping, then moves the clock.
     */
    private int pingsAfter(int seconds) {
        // The second wait, after the clock moves, lets a ping that the advance set off reach the
        // server before the count is read.
        sleep(500);
        // Moves Robolectric's SystemClock, which the ping timer follows; pingsAfter(29) lets every
        // ping due within the next 29 s go out.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        sleep(500);
        return serverRequests(FFServerRequest.CMD_HEART_BEAT);
    }

    private JSONObject roleReport(RoleInfo role) throws Exception {
        int before = serverRequests(FFServerRequest.CMD_UPLOAD_INFO);
        final AtomicReference<Integer> code = new AtomicReference<Integer>();
        sdk.setRoleInfo(role, new SetRoleInfoListener() {
            @Override
            public void onSetRoleInfoCallback(SetRoleInfoMessage setRoleInfoMessage) {
                code.set(setRoleInfoMessage.mMessageCode);
            }
        });
        // setRoleInfo answers 0 when logged in and 1 when not; in both cases a report request is
        // awaited.
        assertEquals(sdk.isLogin() ? 0 : 1, (int) await(code));
        return awaitRequest(FFServerRequest.CMD_UPLOAD_INFO, before);
    }

    static PayParam payParam(float singlePrice) {
        PayParam payParam = new PayParam();
        payParam.activity = activity();
        payParam.productName = "gems";
        payParam.productId = "gems_60";
        // nanoTime gives each order a different id, so two pay calls in one test don't share one.
        payParam.orderId = "order_" + System.nanoTime();
        payParam.singlePrice = singlePrice;
        // count times singlePrice gives the order amount, so 6.5 gives 13.0.
        payParam.count = 2;
        return payParam;
    }

    private int pay(PayParam payParam) {
        return pay(sdk, payParam);
    }

    static int pay(SdkInterface sdk, PayParam payParam) {
        final AtomicReference<Integer> code = new AtomicReference<Integer>();
        sdk.pay(payParam, new PayListener() {
            @Override
            public void onPayCallback(PayMessage payMessage) {
                code.set(payMessage.mMessageCode);
            }
        });
        return await(code);
    }

    private int destroyAccount() {
        final AtomicReference<Integer> code = new AtomicReference<Integer>();
        sdk.destroyAccount(new IDestroyAccountListener() {
            @Override
            public void onCallback(int result) {
                code.set(result);
            }
        });
        return await(code);
    }

    private int openCertWindow() {
        final AtomicReference<Integer> code = new AtomicReference<Integer>();
        sdk.openCertWindow(new OpenCertWindowListener() {
            @Override
            public void onOpenCertWindowFinish(OpenCertWindowMessage openCertWindowMessage) {
                code.set(openCertWindowMessage.mMessageCode);
            }
        });
        return await(code);
    }

    private Boolean certUpload() {
        final AtomicReference<Boolean> success = new AtomicReference<Boolean>();
        FFServerRequest.uploadPlayerCertInfoRequest(ApplicationUtils.getContext(), new QueryCertInfo(),
                new IProtoRequestListener() {
                    @Override
                    public void onSuccess(int retcode, JSONObject data) {
                        // Only RESULT_NO_ERROR counts as TRUE; any other retcode gives FALSE.
                        success.set(retcode == FFServerRequest.RESULT_NO_ERROR);
                    }

                    @Override
                    public void onFailure() {
                        success.set(false);
                    }
                });
        // await polls until one of the two callbacks has set a value.
        return await(success);
    }
}
