/*
 * Drives ExampleActivity under Robolectric from start to finish. It first points the SDK and
 * crash-report URLs at local servers, then builds the Activity and taps the consent button so the
 * callback chain can start. It then pumps the main looper until the Activity finishes and the
 * report server has received at least two posts, or until 30 seconds pass. Finally it prints each
 * post, stops both servers, and fails only if the Activity never finished.
 */
package com.lanmera.example;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltevio.xsj.crasheye.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.ReportServer;
import standin.SdkServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs ExampleActivity under Robolectric against the two server stand-ins, taps 同意 as the
 * player would, and prints what the report server received.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        SdkServer sdkServer = new SdkServer(1001, "example_app_key", 2001, "example_sub_app_key");
        sdkServer.pointUrlsHere();
        ReportServer reportServer = new ReportServer();
        // Set before the Activity is built, because onCreate starts the reporter, which begins
        // sending saved records at once.
        Properties.REPORT_URL = reportServer.url();

        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Runs the work posted during setup, so the consent dialog exists before the latest dialog
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        // The tap result is ignored; if no view shows exactly 同意, nothing is clicked and the loop
        // below runs until its timeout.
        tap(consent.getWindow().getDecorView(), "同意");

        long end = System.currentTimeMillis() + 30000;
        // Each pass runs pending main-looper tasks, so SDK callbacks posted there get delivered;
        // the 20 ms sleep gives the server threads time between passes.
        while ((!activity.isFinishing() || reportServer.posts().size() < 2) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        for (String post : reportServer.posts()) {
            System.out.println("[report server] received " + post);
        }
        sdkServer.stop();
        reportServer.stop();
        // Too few report posts alone does not fail the run; only an unfinished Activity does.
        if (!activity.isFinishing()) {
            throw new AssertionError("the example did not reach its end");
        }
    }

    /**
     * Searches depth first for the first TextView, buttons included, whose text equals the given
     * text, and returns what performClick returns; a false result lets the search go on to later
     * siblings.
     */
    private static boolean tap(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
