package com.veltevio.xsj.crasheye;

import android.content.Context;

import com.veltevio.xsj.crasheye.exception.ExceptionHandler;
import com.veltevio.xsj.crasheye.session.SessionManager;

/**
 * The reporter's start. A game calls init once, first, from its Application or main Activity.
 */
public class Crasheye {

    /**
     * Hears of every send and save, and of an uncaught crash.
     */
    public static CrasheyeCallback crasheyeCallback;

    /**
     * Keeps what records and sends need, records uncaught crashes, starts the session and sends
     * the records saved earlier.
     */
    public static void init(Context context) {
        Properties.init(context);
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof ExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(current));
        }
        SessionManager.getInstance().startSession(context);
        new DataFlusher().send();
    }
}
