/*
 * Checks the XSDK rules and failure paths under Robolectric: the XXTea wire format, the result
 * codes of init, login and pay when meta-data is missing or a server call fails, the role and pay
 * converters, the order in which the channel id is looked up, and the device and fdid files. Tests
 * drive the SDK through the SdkHarness helpers and XsdkJobsTest.pay. They force network failures
 * by pointing a Urls field at CLOSED. Several tests change shared static state in place, such as
 * Urls fields, Config.CP_APP_KEY, the package meta-data bundle and the library prefs. The sdk
 * field links a test to stopHeartbeat, which logs out any SDK the test created.
 */
package com.lanmera;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.lanmera.https.FFServerRequest;
import com.lanmera.https.Urls;
import com.lanmera.https.base.Config;
import com.lanmera.https.base.DeviceInfoV2;
import com.lanmera.https.base.HttpManager;
import com.lanmera.https.base.XXLibSpkey;
import com.lanmera.sdk.PayParamConverter;
import com.lanmera.sdk.RoleInfoConverter;
import com.lanmera.utils.ApplicationUtils;
import com.lanmera.utils.Base64;
import com.lanmera.utils.FileUtils;
import com.lanmera.utils.XXTea;
import com.lanmera.xsdk.PayParam;
import com.lanmera.xsdk.RoleInfo;
import com.lanmera.xsdk.SdkInterface;
import com.veltevio.sdk.access.GPApiStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.lanmera.SdkHarness.activity;
import static com.lanmera.SdkHarness.handOver;
import static com.lanmera.SdkHarness.init;
import static com.lanmera.SdkHarness.loggedIn;
import static com.lanmera.SdkHarness.login;
import static com.lanmera.SdkHarness.serverRequests;
import static com.lanmera.SdkHarness.server;
import static com.lanmera.SdkHarness.sleep;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules that the XSDK jobs rest on, and their failure paths.
 */
@RunWith(RobolectricTestRunner.class)
public class XsdkRulesTest {

    /**
     * Loopback port 1; a test assigns this to one Urls field so that one server call cannot get a
     * reply while the other calls still work.
     */
    private static final String CLOSED = "http://127.0.0.1:1/";

    /**
     * Set by the tests that obtain an SDK and read by stopHeartbeat after each test.
     */
    private SdkInterface sdk;

    @After
    public void stopHeartbeat() {
        // Stays null in tests that never build an SDK, such as the converter and channel-id tests.
        if (sdk != null) {
            sdk.logout();
        }
    }

    @Test
    public void wireFormatRoundTripsAtAnyLengthAndRefusesAWrongKey() throws Exception {
        byte[] key = "example_app_key".getBytes();
        // Lengths 0 to 40 cover the empty array and every remainder modulo the 4-byte word that
        // XXTEA works on.
        for (int length = 0; length <= 40; length++) {
            byte[] plain = new byte[length];
            Arrays.fill(plain, (byte) 'a');
            // Decrypt is given the full ciphertext length, which can exceed the plain length, yet
            // it must return exactly the original bytes.
            byte[] encrypted = XXTea.XXTeaEncrypt(plain, length, key);
            assertArrayEquals(plain, XXTea.XXTeaDecrypt(encrypted, encrypted.length, key));
            if (length > 0) {
                // Comparing the first length bytes of the ciphertext with the plain text rules out
                // an encrypt that passes data through unchanged.
                assertFalse(Arrays.equals(plain, Arrays.copyOf(encrypted, length)));
                assertFalse(Arrays.equals(plain, XXTea.XXTeaDecrypt(encrypted, encrypted.length, "other_key".getBytes())));
            }
        }
        // Six zero bytes are not a valid ciphertext, and decrypt must report this as null rather
        // than throw.
        assertNull(XXTea.XXTeaDecrypt(new byte[6], 6, key));

        // The harness server has to be running before openUrl, or the heartbeat URL gets no reply.
        server();
        byte[] ping = "{\"function\":{\"cmd\":1004}}".getBytes();
        // A next_ping_timeout of 60 in the decrypted reply shows that the request was encrypted
        // and the reply decrypted with the same key.
        byte[] reply = HttpManager.openUrl(Urls.HEART_BEAT_URL + "1001/", ping, "example_app_key");
        assertEquals(60, new JSONObject(new String(reply)).getJSONObject("function_res")
                .getJSONObject("ping_res").getInt("next_ping_timeout"));
        assertNull(HttpManager.openUrl(Urls.HEART_BEAT_URL + "1001/", ping, "other_key"));

        // openUrlByDataReport takes no key argument, so the key has to be placed in Config first.
        Config.CP_APP_KEY = "example_app_key";
        // Two calls show that a second request on the same state still decodes.
        for (int i = 0; i < 2; i++) {
            reply = HttpManager.openUrlByDataReport(Urls.HEART_BEAT_URL + "1001/", ping);
            assertEquals(60, new JSONObject(new String(reply)).getJSONObject("function_res")
                    .getJSONObject("ping_res").getInt("next_ping_timeout"));
        }
    }

    @Test
    public void initGivesTwoWithoutMetaDataAndOneWhenTheServerFails() throws Exception {
        server();
        Activity activity = activity();
        sdk = handOver(activity);
        // This is the live bundle inside the shadow package manager, so edits to it change what
        // the SDK reads during init.
        Bundle metaData = metaData();
        int requests = serverRequests(FFServerRequest.CMD_INIT);

        metaData.remove("xsdk_app_key");
        assertEquals(2, init(sdk, activity));
        // An unchanged request count shows that init returned 2 before any request was sent.
        assertEquals(requests, serverRequests(FFServerRequest.CMD_INIT));

        metaData.putString("xsdk_app_key", "other_key");
        // With a wrong key the init request is sent but refused, and the result is 1.
        assertEquals(1, init(sdk, activity));

        metaData.putString("xsdk_app_key", "example_app_key");
        // The key is restored first, so the only failure left is the unreachable init URL.
        Urls.INIT_URL = CLOSED;
        assertEquals(1, init(sdk, activity));
    }

    @Test
    public void loginGivesOneWhenSignInOrServerLoginFails() throws Exception {
        sdk = loggedIn();
        Activity activity = activity();
        int requests = serverRequests(FFServerRequest.CMD_LOGIN);
        // Cancelling the platform sign-in must give 1 without any server login request, as the
        // next assertion checks.
        GPApiStandIn.getInstance().cancelNextLogin();
        assertEquals(1, login(sdk, activity));
        assertEquals(requests, serverRequests(FFServerRequest.CMD_LOGIN));

        Urls.LOGIN_URL = CLOSED;
        assertEquals(1, login(sdk, activity));
        // After a failed server login no uin is kept.
        assertEquals("", sdk.getLoginUin());
    }

    @Test
    public void payGivesThousandWhenTheServerRefusesOrFails() throws Exception {
        sdk = loggedIn();
        // 0.001 converts to 0 fen, as the converter test shows; pay must refuse it with 1000 and
        // show the toast.
        assertEquals(1000, XsdkJobsTest.pay(sdk, XsdkJobsTest.payParam(0.001f)));
        assertEquals("order amount 0 is below 1 fen", ShadowToast.getTextOfLatestToast());

        Urls.PAY_URL = CLOSED;
        assertEquals(1000, XsdkJobsTest.pay(sdk, XsdkJobsTest.payParam(6)));
    }

    @Test
    public void convertersMapRoleTypesAndAmountsInFen() throws Exception {
        // The three arrays are read in parallel: type 100 maps to channel type 101 and info type
        // roleUplevel, 103 maps to 100 and enterGame, and so on.
        int[] types = {100, 102, 103, 104, 105};
        int[] channelTypes = {101, 102, 100, 104, 103};
        String[] infoTypes = {"roleUplevel", "roleCreate", "enterGame", "changeName", "exitGame"};
        RoleInfo role = new RoleInfo();
        for (int i = 0; i < types.length; i++) {
            role.type = types[i];
            assertEquals(channelTypes[i], RoleInfoConverter.convert(role).mType);
            assertEquals(infoTypes[i], RoleInfoConverter.convertToFFJson(role).getString("info_type"));
        }
        role.roleBalance = "12.5";
        assertEquals(12.5f, RoleInfoConverter.convert(role).mBalance, 0);
        role.roleBalance = "lots";
        // A balance that cannot be parsed as a number becomes 0 rather than throwing.
        assertEquals(0f, RoleInfoConverter.convert(role).mBalance, 0);

        float[] prices = {6.5f, 0.1f, 0.001f};
        int[] counts = {2, 3, 1};
        // Fen is singlePrice times count times 100: 6.5 × 2 gives 1300, 0.1 × 3 gives 30, and
        // 0.001 × 1 gives 0, which is below 1 fen.
        int[] fen = {1300, 30, 0};
        PayParam payParam = new PayParam();
        for (int i = 0; i < prices.length; i++) {
            payParam.singlePrice = prices[i];
            payParam.count = counts[i];
            assertEquals(fen[i], PayParamConverter.convertToFFJson(payParam).getInt("order_amount"));
        }
    }

    @Test
    public void channelIdComesFromPrefsThenApkCommentThenMetaDataThenDefault() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationUtils.setYourApplication(app);
        // With no prefs, APK comment or meta-data present, the default passed in by deviceInfo()
        // is returned, here "100".
        assertEquals("100", deviceInfo().getChannelID());

        // An integer meta-data value must come back as the string "55".
        metaData().putInt("CHANNEL_ID", 55);
        assertEquals("55", deviceInfo().getChannelID());

        File apk = new File(app.getCacheDir(), "channel.apk");
        // A zip with the comment "888" stands in as the installed APK once sourceDir points at it.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("classes.dex"));
        zip.setComment("888");
        zip.close();
        app.getApplicationInfo().sourceDir = apk.getPath();
        // Prefs are cleared so that only the APK comment can supply the id; a prefs value wins, as
        // the last step shows.
        prefs().edit().clear().commit();
        assertEquals("888", deviceInfo().getChannelID());

        prefs().edit().putString(XXLibSpkey.XXLIB_SP_CHANNEL_ID, "77").commit();
        assertEquals("77", deviceInfo().getChannelID());
    }

    @Test
    public void deviceAndFdidFilesAreReadBack() throws Exception {
        ApplicationUtils.setYourApplication(RuntimeEnvironment.getApplication());
        // The random id is 32 characters and stays the same across fresh DeviceInfoV2 instances.
        String randomId = deviceInfo().getRandomID();
        assertEquals(32, randomId.length());
        assertEquals(randomId, deviceInfo().getRandomID());
        // With the first device file deleted, the same id must still be read back from the second
        // path.
        new File(devicePath(1)).delete();
        assertEquals(randomId, deviceInfo().getRandomID());

        sdk = loggedIn();
        // The fdid that the SDK sent in its latest login request is what the saved file must
        // contain.
        java.util.List<JSONObject> logins = server().requests(FFServerRequest.CMD_LOGIN);
        String fdid = logins.get(logins.size() - 1).getJSONObject("device_info").getString("fdid");
        String path = ApplicationUtils.getApplication().getFilesDir().getPath() + "/.flamingo/device/fdid.config";
        long end = System.currentTimeMillis() + 5000;
        // The fdid file is written in the background, so the test polls for it for up to 5 s.
        while (!new File(path).isFile() && System.currentTimeMillis() < end) {
            sleep(20);
        }
        // The file holds Base64 text of XXTea-encrypted JSON, so it is decoded, then decrypted,
        // then parsed.
        byte[] encrypted = Base64.decode(FileUtils.readFile(path, "utf-8").toString());
        byte[] json = XXTea.XXTeaDecrypt(encrypted, encrypted.length, "XXTEA_KEY_PLACEHOLDER".getBytes());
        assertEquals(fdid, new JSONObject(new String(json)).getString("fdid"));
        assertTrue(Config.PAID > 0);
    }

    private static DeviceInfoV2 deviceInfo() {
        // A new instance on each call keeps one lookup from reusing values held by an earlier
        // instance.
        return new DeviceInfoV2(devicePath(1), devicePath(2), Config.DEFAULT_CHANNEL_ID);
    }

    private static String devicePath(int n) {
        // For example, n = 1 gives <external storage>/device1/device.config.
        return Environment.getExternalStorageDirectory().getPath() + "/device" + n + "/device.config";
    }

    private static Bundle metaData() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(XXLibSpkey.XX_LIB_SP_NAME, Context.MODE_PRIVATE);
    }
}
