/*
 * Gives each Crasheye test a reset starting point: one report server shared by every test in the
 * JVM, with its failure flag and remote settings reset, and the SessionManager and
 * CrasheyeDatabase singletons cleared by reflection so the next getInstance builds new ones. The
 * server's post list is never cleared, so helpers search from an index, and callers use unique
 * text.
 */
package com.veltevio.xsj.crasheye;

import com.veltevio.xsj.crasheye.db.CrasheyeDatabase;
import com.veltevio.xsj.crasheye.session.SessionManager;

import java.lang.reflect.Field;
import java.util.List;

import standin.ReportServer;

import static org.junit.Assert.fail;

/**
 * The report server stand-in, and a fresh process for each test: the reporter keeps its session
 * manager and database in static singletons.
 */
public class ReporterHarness {

    /**
     * Created once and reused, so its post list builds up across tests.
     */
    private static ReportServer sServer;

    public static ReportServer freshStart() throws Exception {
        if (sServer == null) {
            sServer = new ReportServer();
        }
        sServer.setFailing(false);
        sServer.setRemoteSettings("{}");
        // Points the reporter at the shared server before any test code sends.
        Properties.REPORT_URL = sServer.url();
        // Clearing both singletons keeps sessions and records left by an earlier test out of this
        // one.
        setStatic(SessionManager.class, "sInstance", null);
        setStatic(CrasheyeDatabase.class, "sInstance", null);
        return sServer;
    }

    /**
     * Reads a private static field by name; used to reach the script-error map.
     */
    public static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * The first post after the first `from` ones that contains the text.
     */
    public static String awaitPost(int from, String text) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            List<String> posts = sServer.posts();
            // Math.min keeps subList valid when from is larger than the current number of posts.
            for (String post : posts.subList(Math.min(from, posts.size()), posts.size())) {
                if (post.contains(text)) {
                    return post;
                }
            }
            sleep(20);
        }
        // fail throws, so the return below is never reached.
        fail("no post with " + text + " within 10 s");
        return null;
    }

    public static int postsWith(String text) {
        int count = 0;
        // Counts posts from every test so far, so the text passed in must be unique to the caller.
        for (String post : sServer.posts()) {
            count += post.contains(text) ? 1 : 0;
        }
        return count;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
