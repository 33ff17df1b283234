/*
 * Tests every Crasheye reporter job except sessions, against the report server kept by
 * ReporterHarness: init, the uncaught-crash path, saving and flushing record files, script errors
 * and their repeat window, the callbacks, HurlStack retries and the permission check. setUp resets
 * the harness and installs a CrasheyeCallback that stores each send, save and lastBreath result in
 * heard. Each key is "sent " or "saved " followed by the data. awaitHeard, awaitGone and the
 * inline loops poll for results that arrive on background threads. tearDown restores the JVM
 * default uncaught handler, which Crasheye.init replaces, and clears the callback. records() joins
 * all record files so tests can check what is still on disk.
 */
package com.veltevio.xsj.crasheye;

import android.Manifest;
import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.veltevio.xsj.crasheye.exception.ExceptionHandler;
import com.veltevio.xsj.crasheye.http.HttpException;
import com.veltevio.xsj.crasheye.http.HttpResponse;
import com.veltevio.xsj.crasheye.http.impl.HurlStack;
import com.veltevio.xsj.crasheye.util.PermissionUtils;
import com.veltevio.xsj.crasheye.util.TaskManager;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ReportServer;

import static com.veltevio.xsj.crasheye.ReporterHarness.awaitPost;
import static com.veltevio.xsj.crasheye.ReporterHarness.getStatic;
import static com.veltevio.xsj.crasheye.ReporterHarness.postsWith;
import static com.veltevio.xsj.crasheye.ReporterHarness.sleep;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * One test for each reporter job but sessions, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CrasheyeJobsTest {

    private ReportServer server;
    private Application app;
    /**
     * Saved before any test calls init, which replaces the default handler, so tearDown can put it
     * back.
     */
    private Thread.UncaughtExceptionHandler jvmHandler;
    /**
     * Synchronized because the callbacks run on reporter threads while the test thread polls the
     * map.
     */
    private final Map<String, Object> heard = Collections.synchronizedMap(new HashMap<String, Object>());

    @Before
    public void setUp() throws Exception {
        server = ReporterHarness.freshStart();
        app = RuntimeEnvironment.getApplication();
        jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
        Crasheye.crasheyeCallback = new CrasheyeCallback() {
            @Override
            public void netSenderResponse(NetSenderResponse netSenderResponse) {
                // The data is part of the key so that several records can be told apart; the value
                // is the success flag.
                heard.put("sent " + netSenderResponse.getData(), netSenderResponse.getSentSuccessfully());
            }

            @Override
            public void dataSaverResponse(DataSaverResponse dataSaverResponse) {
                heard.put("saved " + dataSaverResponse.getData(), dataSaverResponse.getSavedSuccessfully());
            }

            @Override
            public void lastBreath(Exception exceptionOccured) {
                // The cause is stored because the test expects it to be the very crash that was
                // handled, which is wrapped in the exception passed here.
                heard.put("lastBreath", exceptionOccured.getCause());
            }
        };
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
        Crasheye.crasheyeCallback = null;
    }

    @Test
    public void initInstallsTheHandlerStartsTheSessionAndSendsSavedRecords() throws Exception {
        // A random id keeps this record from matching posts left by earlier tests on the shared
        // server.
        String id = UUID.randomUUID().toString();
        File saved = new File(app.getFilesDir(), "crasheye_earlier.dat");
        FileWriter writer = new FileWriter(saved);
        // The record ends with the error separator, in the same form as a saved error record.
        writer.write("{\"saved\":\"" + id + "\"}" + Properties.getSeparator(EnumActionType.error));
        writer.close();
        // Posts before this index belong to earlier work, so awaitPost looks only at later ones.
        int from = server.posts().size();
        Crasheye.init(app);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
        // After init the test expects a session post with ses_type 2 and a post of the saved
        // record, and then the file is deleted.
        awaitPost(from, "\"ses_type\":2");
        awaitPost(from, id);
        awaitGone(saved);
    }

    @Test
    public void uncaughtCrashIsOnDiskBeforeThePreviousHandlerRuns() throws Exception {
        final AtomicReference<String> onDisk = new AtomicReference<String>();
        // Installed before init so that init's ExceptionHandler has this as the previous handler;
        // it snapshots the record files at the moment it is called.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // On a device this handler ends the process.
                onDisk.set(records());
            }
        });
        // With sends failing, everything the crash writes stays on disk to be inspected.
        server.setFailing(true);
        Crasheye.init(app);
        // An open transaction must be cleared by the crash and then appear in a record with status
        // FAIL.
        Properties.transactionsDatabase.put("TStart:name:purchase", "purchase");
        // Both task threads are kept busy while the crash is handled, so no background write helps.
        final CountDownLatch busy = new CountDownLatch(2);
        final CountDownLatch release = new CountDownLatch(1);
        for (int i = 0; i < 2; i++) {
            TaskManager.getInstance().postImmediately(new Runnable() {
                @Override
                public void run() {
                    busy.countDown();
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                    }
                }
            });
        }
        // Waits until both blocking tasks are running before the crash is raised.
        assertTrue(busy.await(10, TimeUnit.SECONDS));
        RuntimeException crash = new RuntimeException("outer", new IllegalStateException("inner"));
        try {
            // The handler is called directly on the test thread, so the test survives the crash.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertTrue(onDisk.get().contains("java.lang.RuntimeException: outer"));
            assertTrue(onDisk.get().contains("java.lang.IllegalStateException: inner"));
            assertTrue(onDisk.get().contains("\"handled\":false"));
            assertSame(crash, heard.get("lastBreath"));
            assertTrue(Properties.transactionsDatabase.isEmpty());
        } finally {
            // Releases the blocked task threads even if an assertion fails, so later tests can
            // still run tasks.
            release.countDown();
        }
        // The failed-transaction record is written only after the tasks are freed, so the test
        // polls for up to 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (!records().contains("\"status\":\"FAIL\"") && System.currentTimeMillis() < end) {
            sleep(20);
        }
        assertTrue(records().contains("\"name\":\"purchase\""));
    }

    @Test
    public void savedRecordsAreSentThenDeletedAndKeptWhenTheSendFails() throws Exception {
        Properties.init(app);
        String record = "{\"record\":\"" + UUID.randomUUID() + "\"}";
        // The save is asynchronous; its callback tells when the record is on disk.
        new AsyncDataSaver().save(record);
        awaitHeard("saved " + record);
        server.setFailing(true);
        new DataFlusher().send();
        // A failed flush must report false and leave the record on disk.
        assertEquals(false, awaitHeard("sent " + record));
        assertTrue(records().contains(record));

        server.setFailing(false);
        new DataFlusher().send();
        awaitPost(0, record);
        long end = System.currentTimeMillis() + 5000;
        // After a successful send the record is removed from the files, possibly after the post is
        // seen, so the test polls.
        while (records().contains(record) && System.currentTimeMillis() < end) {
            sleep(20);
        }
        assertFalse(records().contains(record));
    }

    @Test
    public void scriptErrorIsPostedWithItsFigures() throws Exception {
        Crasheye.init(app);
        String error = "attempt to index a nil value " + UUID.randomUUID();
        ScriptExceptionHanler.logScriptException(error, "main.lua:42: in function 'openShop'", "lua");
        String post = awaitPost(0, error);
        // The post ends with the error separator; the regex strips it so the rest parses as JSON.
        assertTrue(post.endsWith(Properties.getSeparator(EnumActionType.error)));
        JSONObject json = new JSONObject(Properties.actionTypeRegx.matcher(post).replaceAll(""));
        assertEquals("main.lua:42: in function 'openShop'", json.getJSONObject("crash").getString("stack"));
        assertEquals("script", json.getString("dumptype"));
        assertEquals("lua", json.getString("language"));
        // The device figures must be present; only their presence is checked, not their values.
        for (String figure : new String[]{"memsystotal", "memsysavailable", "romtotal", "romavailable",
                "sdcardtotal", "sdcardavailable", "foreground", "crashtime"}) {
            assertTrue(figure, json.has(figure));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void scriptErrorRepeatsWithinTenMinutesAndBlankOnesAreNotSent() throws Exception {
        Properties.init(app);
        String error = "repeated " + UUID.randomUUID();
        ScriptExceptionHanler.logScriptException(error, "a.lua:1", "lua");
        ScriptExceptionHanler.logScriptException(error, "a.lua:1", "lua");
        ScriptExceptionHanler.logScriptException("", "", "lua");
        // A distinct later error is awaited so that the duplicate and the blank call have had time
        // to post before counting.
        String barrier = "barrier " + UUID.randomUUID();
        ScriptExceptionHanler.logScriptException(barrier, "b.lua:1", "lua");
        awaitPost(0, barrier);
        awaitPost(0, error);
        // The same error logged twice within the window gives one post, and the blank error gives
        // none.
        assertEquals(1, postsWith(error));
        assertEquals(0, postsWith("\"error\":\"\""));

        // The map holds the last send time in milliseconds for each error text.
        Map<String, Long> sent = (Map<String, Long>) getStatic(ScriptExceptionHanler.class, "exceptions");
        synchronized (ScriptExceptionHanler.class) {
            for (Map.Entry<String, Long> entry : sent.entrySet()) {
                // Moving each time back by 600000 ms, which is ten minutes, makes the entry look
                // old enough for the error to be sent again.
                entry.setValue(entry.getValue() - 600000L);
            }
        }
        ScriptExceptionHanler.logScriptException(error, "a.lua:1", "lua");
        long end = System.currentTimeMillis() + 10000;
        while (postsWith(error) < 2 && System.currentTimeMillis() < end) {
            sleep(20);
        }
        assertEquals(2, postsWith(error));
    }

    @Test
    public void callbacksHearOfEverySendAndSave() throws Exception {
        Properties.init(app);
        // The second argument is the data and the third asks for a save if the send fails; here
        // the send succeeds.
        assertTrue(new NetSender().sendBlocking(null, "hello", false).getSentSuccessfully());
        assertEquals(true, heard.get("sent hello"));

        server.setFailing(true);
        // A failed send with the save flag set reports false, then saves the data and reports true
        // for the save.
        assertFalse(new NetSender().sendBlocking(null, "kept", true).getSentSuccessfully());
        assertEquals(false, heard.get("sent kept"));
        assertEquals(true, awaitHeard("saved kept"));
        assertTrue(records().contains("kept"));
    }

    @Test
    public void hurlStackRetriesThreeTimesThenThrows() throws Exception {
        final AtomicInteger attempts = new AtomicInteger();
        final AtomicInteger failFirst = new AtomicInteger(2);
        final AtomicReference<String> header = new AtomicReference<String>();
        // Port 0 lets the system pick a free port, which is read back for the URL.
        HttpServer flaky = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        flaky.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                header.set(exchange.getRequestHeaders().getFirst("X-Game"));
                byte[] body = "pong".getBytes();
                // The first failFirst attempts answer 500 and later ones 200: with 2, the third
                // attempt succeeds; with 3, all three fail.
                exchange.sendResponseHeaders(attempts.incrementAndGet() <= failFirst.get() ? 500 : 200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        flaky.start();
        String url = "http://127.0.0.1:" + flaky.getAddress().getPort() + "/";
        Map<String, String> headers = Collections.singletonMap("X-Game", "example");
        try {
            HttpResponse response = new HurlStack().post(url, headers, "ping".getBytes());
            assertEquals(3, attempts.get());
            assertEquals(200, response.getStatusCode());
            assertEquals("pong", response.getResponseBody());
            assertEquals("example", header.get());

            attempts.set(0);
            failFirst.set(3);
            try {
                new HurlStack().post(url, headers, "ping".getBytes());
                fail("no HttpException");
            } catch (HttpException e) {
                // Three attempts, then an HttpException, so the retry limit is three.
                assertEquals(3, attempts.get());
            }
        } finally {
            flaky.stop(0);
        }
    }

    @Test
    public void hasPermissionFollowsTheManifest() {
        // The test app's manifest is expected to declare INTERNET but not CAMERA.
        assertTrue(PermissionUtils.hasPermission(app, Manifest.permission.INTERNET));
        assertFalse(PermissionUtils.hasPermission(app, Manifest.permission.CAMERA));
    }

    private Object awaitHeard(String key) {
        long end = System.currentTimeMillis() + 10000;
        // Returns null if the key has not appeared after 10 s; callers compare the result with the
        // value they expect.
        while (!heard.containsKey(key) && System.currentTimeMillis() < end) {
            sleep(20);
        }
        return heard.get(key);
    }

    private static void awaitGone(File file) {
        long end = System.currentTimeMillis() + 10000;
        while (file.exists() && System.currentTimeMillis() < end) {
            sleep(20);
        }
        assertFalse(file.exists());
    }

    /**
     * The content of every record file.
     */
    private static String records() {
        StringBuilder sb = new StringBuilder();
        // Only files accepted by CrasheyeFileFilter are read, in the order listFiles returns them.
        File[] files = new File(Properties.FILES_PATH).listFiles(new CrasheyeFileFilter());
        try {
            for (File file : files) {
                sb.append(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
}
