/*
 * Test helpers that drive the SDK the way a game does, on Robolectric's main looper. server()
 * makes one shared SdkServer and calls its pointUrlsHere on every call. handOver gets the
 * SdkInterface through XSDK.getSdkInterface by tapping 同意 in the consent dialog. init and login
 * call the SDK and wait for their callback codes, and loggedIn chains all of these. Callbacks and
 * requests come from other threads, so await and awaitRequest poll the looper and the server's
 * request log until a result arrives or 10 s pass.
 */
package com.lanmera;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmera.xsdk.Callback;
import com.lanmera.xsdk.InitListener;
import com.lanmera.xsdk.InitMessage;
import com.lanmera.xsdk.LoginListener;
import com.lanmera.xsdk.LoginMessage;
import com.lanmera.xsdk.SdkInterface;
import com.lanmera.xsdk.XSDK;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Joins the SDK as a game does: the SDK server stand-in (app 1001 of the example manifest), a
 * game Activity, 同意 in the consent dialog, init and login.
 */
public class SdkHarness {

    /**
     * Set by the first server() call and reused after that. serverRequests and awaitRequest read
     * it, so server() must run before them.
     */
    private static SdkServer sServer;

    public static SdkServer server() throws Exception {
        if (sServer == null) {
            // Fixed ids and keys; the tests check init against 1001, 2001 and sub_app_key.
            sServer = new SdkServer(1001, "example_app_key", 2001, "sub_app_key");
        }
        // Repeated on each call rather than only on creation, so every test that calls server()
        // redoes it.
        sServer.pointUrlsHere();
        return sServer;
    }

    public static int serverRequests(int cmd) {
        // Counts the requests the server has logged for this command. A count taken before an
        // action lets awaitRequest pick out the request that action sent.
        return sServer.requests(cmd).size();
    }

    public static Activity activity() {
        // setup() takes a plain Activity through create, start and resume, so dialogs can be shown
        // over it.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * getSdkInterface on a fresh install: taps 同意 and returns what the callback got.
     */
    public static SdkInterface handOver(Activity activity) {
        // The callback may arrive on another thread; AtomicReference makes the value visible to
        // the polling thread.
        final AtomicReference<SdkInterface> handed = new AtomicReference<SdkInterface>();
        XSDK.getSdkInterface(activity, new Callback() {
            @Override
            public void onCallBack(SdkInterface sdkInterface) {
                handed.set(sdkInterface);
            }
        });
        // Lets the SDK post the consent dialog on the main looper before it is looked up.
        idle();
        // Tapping 同意 is what releases the interface to the callback. The assertion fails if the
        // button is missing or has no click listener.
        assertTrue(tap(consentDialog(), "同意"));
        return await(handed);
    }

    public static Dialog consentDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checks by its 个人信息保护指引 text, using the prefix match of find, that the latest dialog is
        // the consent one.
        assertNotNull(find(dialog.getWindow().getDecorView(), TextView.class, "个人信息保护指引"));
        return dialog;
    }

    public static int init(SdkInterface sdk, Activity activity) {
        final AtomicReference<Integer> code = new AtomicReference<Integer>();
        sdk.initSdk(activity, new InitListener() {
            @Override
            public void onInitCallback(InitMessage initMessage) {
                // Init result code from the SDK; the tests expect 0 on success.
                code.set(initMessage.mMessageCode);
            }
        });
        return await(code);
    }

    /**
     * The request with this cmd that comes after the first `before` ones.
     */
    public static JSONObject awaitRequest(int cmd, int before) {
        // Ten-second wall-clock limit. Requests arrive from network threads, so this loop waits in
        // real time.
        long end = System.currentTimeMillis() + 10000;
        // Waits for more than `before` requests with this cmd. With before 2, a third request is
        // needed, and it is returned at index 2.
        while (sServer.requests(cmd).size() <= before) {
            if (System.currentTimeMillis() > end) {
                fail("no request " + cmd + " within 10 s");
            }
            idle();
            sleep(10);
        }
        return sServer.requests(cmd).get(before);
    }

    /**
     * Hand-over, initSdk and login against the server stand-in, each with code 0.
     */
    public static SdkInterface loggedIn() throws Exception {
        // Makes sure the server exists before any SDK call is made.
        server();
        Activity activity = activity();
        SdkInterface sdk = handOver(activity);
        assertEquals(0, init(sdk, activity));
        assertEquals(0, login(sdk, activity));
        return sdk;
    }

    public static int login(SdkInterface sdk, Activity activity) {
        final AtomicReference<Integer> code = new AtomicReference<Integer>();
        sdk.login(activity, new LoginListener() {
            @Override
            public void onLoginCallback(LoginMessage loginMessage) {
                code.set(loginMessage.mMessageCode);
            }
        });
        return await(code);
    }

    public static void idle() {
        // Runs the main-looper tasks that are already due; it does not move the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the value is set; the network runs on other threads.
     */
    public static <T> T await(AtomicReference<T> value) {
        long end = System.currentTimeMillis() + 10000;
        // A null value means not set yet, so a callback that really delivers null cannot be told
        // apart and ends in the timeout.
        while (value.get() == null) {
            if (System.currentTimeMillis() > end) {
                fail("no callback within 10 s");
            }
            idle();
            sleep(10);
        }
        // One more idle runs work that the callback posted to the main looper right after it set
        // the value.
        idle();
        return value.get();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Interruption becomes an unchecked exception, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    public static boolean tap(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), TextView.class, text);
        // performClick returns false when the view has no click listener, so false means nothing
        // was tapped.
        return view != null && view.performClick();
    }

    /**
     * The first view of the type; for a TextView, the first whose text starts with text.
     */
    public static <T extends View> T find(View view, Class<T> type, String text) {
        // A null text matches any view of the type. Otherwise the view is cast to TextView, so
        // type must be TextView or a subclass when text is given.
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().startsWith(text))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            // Searches depth-first in child order, so the first match in layout order wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
