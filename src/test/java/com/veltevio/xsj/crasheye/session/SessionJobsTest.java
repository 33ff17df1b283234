/*
 * Tests the session jobs of the reporter against the shared report server. Sessions are stored in
 * the database, sent together by SyncTask, deleted only after a successful send, and created on
 * launch, on a resume after a long pause, and by MidnightTask while in the foreground. Most tests
 * make the server fail so that sessions stay stored and types() can list them in order. setUp
 * gives each test fresh singletons through ReporterHarness.freshStart.
 */
package com.veltevio.xsj.crasheye.session;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.veltevio.xsj.crasheye.Crasheye;
import com.veltevio.xsj.crasheye.EnumActionType;
import com.veltevio.xsj.crasheye.Properties;
import com.veltevio.xsj.crasheye.ReporterHarness;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ReportServer;

import static com.veltevio.xsj.crasheye.ReporterHarness.awaitPost;
import static com.veltevio.xsj.crasheye.ReporterHarness.sleep;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Sessions are stored, merged, synced and kept until sent.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    private ReportServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = ReporterHarness.freshStart();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void launchSessionIsSyncedMergedThenDeletedAndTheSettingsSaved() throws Exception {
        // The settings returned by the server are expected to be saved in the crasheye prefs under
        // remote_settings.
        server.setRemoteSettings("{\"sessionTime\":45}");
        int from = server.posts().size();
        Crasheye.init(app);
        String post = awaitPost(from, ApiClient.API_REQUEST_HEADER_STRING);
        String separator = Properties.getSeparator(EnumActionType.ping);
        assertTrue(post.endsWith(separator));
        // The header and the ping separator are cut off so that only the JSON array of sessions is
        // left.
        String array = post.substring(ApiClient.API_REQUEST_HEADER_STRING.length(), post.length() - separator.length());
        JSONArray sessions = new JSONArray(array);
        assertEquals(1, sessions.length());
        assertEquals(2, sessions.getJSONObject(0).getInt("ses_type"));
        long end = System.currentTimeMillis() + 5000;
        // Deletion follows the send in the background, so the test polls for up to 5 s until none
        // are left unsent.
        while (SessionManager.getInstance().findUnSendSessions(app) != null && System.currentTimeMillis() < end) {
            sleep(20);
        }
        assertNull(SessionManager.getInstance().findUnSendSessions(app));
        String saved = app.getSharedPreferences("crasheye", Context.MODE_PRIVATE).getString("remote_settings", "");
        assertEquals(45, new JSONObject(saved).getInt("sessionTime"));
    }

    @Test
    public void sessionsAreKeptWhenTheSendFailsAndDeletedWhenItSucceeds() throws Exception {
        server.setFailing(true);
        SessionManager manager = SessionManager.getInstance();
        // Types 2 and 3 are stored directly, without going through init.
        manager.createAndSaveNewSession(app, 2);
        manager.createAndSaveNewSession(app, 3);
        // run() is called on the test thread, so the result can be checked at once.
        new SyncTask(app).run();
        // Both sessions stay stored after the failed sync.
        assertEquals(2, manager.findUnSendSessions(app).size());

        server.setFailing(false);
        int from = server.posts().size();
        new SyncTask(app).run();
        assertNull(manager.findUnSendSessions(app));
        String post = awaitPost(from, ApiClient.API_REQUEST_HEADER_STRING);
        // Both stored sessions go in one post as a single array.
        assertEquals(2, new JSONArray(Properties.actionTypeRegx.matcher(
                post.substring(ApiClient.API_REQUEST_HEADER_STRING.length())).replaceAll("")).length());
    }

    @Test
    public void aResumeAfterMoreThanThirtySecondsPausedStartsASession() throws Exception {
        server.setFailing(true);
        SessionManager manager = SessionManager.getInstance();
        manager.startSession(app);
        // setup() creates, starts and resumes the activity, which puts the manager in the
        // foreground.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(SessionManager.FOREGROUND_TRUE, manager.getForeground());
        activity.pause();
        assertEquals(SessionManager.FOREGROUND_FALSE, manager.getForeground());
        activity.resume();
        // A resume right after a pause starts no new session, so only the launch session, type 2,
        // is stored.
        assertEquals(list(2), types());

        activity.pause();
        java.lang.reflect.Field pause = SessionManager.class.getDeclaredField("mLastPauseTime");
        pause.setAccessible(true);
        // Moving the pause time back by 31000 ms makes the pause longer than 30 s, so the next
        // resume adds a type 1 session.
        pause.setLong(manager, pause.getLong(manager) - 31000);
        activity.resume();
        assertEquals(list(2, 1), types());
    }

    @Test
    public void midnightStartsASessionOnlyInTheForeground() throws Exception {
        server.setFailing(true);
        SessionManager manager = SessionManager.getInstance();
        manager.startSession(app);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        new MidnightTask(app).run();
        activity.pause();
        new MidnightTask(app).run();
        // Only the first midnight run, made in the foreground, adds a session, type 3; the run
        // after the pause adds none.
        assertEquals(list(2, 3), types());
    }

    private List<Integer> types() {
        List<Integer> types = new ArrayList<Integer>();
        // Lists the types of the stored unsent sessions, in the order findUnSendSessions returns
        // them.
        for (Session session : SessionManager.getInstance().findUnSendSessions(app).getSessions()) {
            types.add(session.getType());
        }
        return types;
    }

    private static List<Integer> list(Integer... types) {
        return java.util.Arrays.asList(types);
    }
}
