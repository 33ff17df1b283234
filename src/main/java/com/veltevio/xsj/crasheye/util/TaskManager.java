/*
 * Runs background work on a shared scheduled pool of two low-priority threads, reached through a
 * lazily created singleton. Callers post one-off, delayed or repeating Runnables; each post logs a
 * line and hands the task to the same executor.
 */
package com.veltevio.xsj.crasheye.util;

import com.veltevio.xsj.crasheye.log.Logger;

import java.util.Calendar;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskManager {
    /**
     * Declared volatile so the double-checked creation in getInstance gives other threads a fully
     * built instance.
     */
    private static volatile TaskManager sInstance;

    private ScheduledExecutorService mExecutor;

    public static TaskManager getInstance() {
        if (sInstance == null) {
            synchronized (TaskManager.class) {
                if (sInstance == null) {
                    sInstance = new TaskManager();
                }
            }
        }
        return sInstance;
    }

    public TaskManager() {
        mExecutor = Executors.newScheduledThreadPool(2, new ThreadFactory() {
            private AtomicInteger mThreadCount = new AtomicInteger(0);
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                // Threads are named with a running counter, e.g. CrasheyeTask-#1.
                t.setName("CrasheyeTask-#" + mThreadCount.incrementAndGet());
                t.setPriority(Thread.MIN_PRIORITY);
                return t;
            }
        });
    }

    public void postInterval(final Runnable runnable, long interval) {
        Logger.logInfo("[Task] Post Task, Interval=" + interval);
        // The first run starts at once, then runs repeat every interval ms counted from start
        // times; a run that throws cancels all later runs, and the executor rejects a non-positive
        // interval.
        mExecutor.scheduleAtFixedRate(runnable, 0, interval, TimeUnit.MILLISECONDS);
    }

    public void postDelay(final Runnable runnable, long delay) {
        Calendar c = Calendar.getInstance();
        // Used only for the logged target time; schedule receives the original long delay.
        c.add(Calendar.MILLISECOND, (int)delay);
        Logger.logInfo("[Task] Post Task, Delay=" + delay + " ms" + ", At=" + c.getTime().toString());
        mExecutor.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    public void postImmediately(final Runnable runnable) {
        Logger.logInfo("[Task] Post Task, ImmediatelyDelay");
        // submit wraps the task, so any exception it throws is held in the returned Future, which
        // is discarded here.
        mExecutor.submit(runnable);
    }

    public Executor getExecutor() {
        return mExecutor;
    }
}
