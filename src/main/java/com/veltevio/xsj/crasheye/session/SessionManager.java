/*
 * Tracks the app's foreground state and decides when a new session starts, storing each one
 * through SessionStorage and uploading stored ones in the background. startSession must run first:
 * it registers Activity lifecycle callbacks, saves the launch session (type 2) and posts SyncTask
 * and MidnightTask. The resume callback saves a type 1 session when the app returns after more
 * than 30 seconds in the background, and MidnightTask saves type 3 while in the foreground.
 * SyncTask then calls findUnSendSessions, sendSessionBlocking and, only on success,
 * deleteSessions. The foreground flag is read by MidnightTask and mirrored to the native handler.
 */
package com.veltevio.xsj.crasheye.session;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.veltevio.xsj.crasheye.ActionEvent;
import com.veltevio.xsj.crasheye.NativeExceptionHandler;
import com.veltevio.xsj.crasheye.NetSender;
import com.veltevio.xsj.crasheye.NetSenderResponse;
import com.veltevio.xsj.crasheye.log.Logger;
import com.veltevio.xsj.crasheye.util.TaskManager;

import java.util.List;

/**
 * Session 控制类
 */
public class SessionManager {
  // Session 状态
  public static final int FOREGROUND_UNKNOWN = 0;// 未知
  /**
   * mForeground holds one of these three values; it stays FOREGROUND_UNKNOWN until the first
   * resume or pause callback, so MidnightTask creates no session before then.
   */
  public static final int FOREGROUND_TRUE = 1;// 应用在前台
  public static final int FOREGROUND_FALSE = 2;// 应用在后台
  // 同步间隔 -- 30分钟
  public static final long SYNC_INTERVAL = 3600000 / 2;
  // 新的会话切分时间间隔 -- 30秒
  private static final long BACKGROUND_THRESHOLD_MS = 30000L;
  // Session 管理类单例
  private static volatile SessionManager sInstance;
  // Activity 生命周期回调类
  private Application.ActivityLifecycleCallbacks mLifecycleCallbacks;
  // 应用是否在前台的状态
  private int mForeground = FOREGROUND_UNKNOWN;
  // SDK开启时间
  private long mFirstLaunchTime = 0;
  // 最近一次开启时间
  private long mLastLaunchTime = 0;
  // 最近一次回到前台时间
  private long mLastResumeTime = 0;
  // 最近一次跳出前台
  private long mLastPauseTime = 0;
  // session 是否已经登陆，不允许重复登陆
  private boolean mSessionStarted = false;
  // 持久层
  private SessionStorage mSessionStorage = new SessionStorage();

  /**
   * Private so getInstance is the only way to obtain the shared manager.
   */
  private SessionManager() {

  }

  public static SessionManager getInstance() {
    // Double-checked locking: the volatile field lets the unlocked first check see a fully built
    // instance, and the second check inside the lock stops two threads from each creating one.
    if (sInstance == null) {
      synchronized (SessionManager.class) {
        if (sInstance == null) {
          sInstance = new SessionManager();
        }
      }
    }
    return sInstance;
  }

  /**
   * Synchronized together with mSessionStarted, so only the first call registers callbacks, saves
   * the launch session and posts the two tasks; later calls only log a warning.
   */
  public synchronized void startSession(Context context) {
    if (mSessionStarted) {
      Logger.logWarning("[Session] session already started.");
      return;
    }

    mSessionStarted = true;

    //注册生命周期
    Application application = getApplication(context);
    // With no Application reachable from the context, lifecycle callbacks are skipped and the
    // foreground flag stays FOREGROUND_UNKNOWN, but the session and tasks are still set up.
    if (application != null) {
      registerActivityLifecycleCallbacks(application);
    }

    // 记录程序启动
    Logger.logInfo("[Session] launch app once, application relaunch");
    mFirstLaunchTime = System.currentTimeMillis();

    // 新建会话
    createAndSaveNewSession(context, 2);
    // 启动同步任务
    startSyncTask(context.getApplicationContext());
    // 启动定时任务
    startMidnightTask(context.getApplicationContext());
  }

  /**
   * 新建并且保存 session
   *
   * @param context
   * @param sessionType
   */
  public void createAndSaveNewSession(Context context, int sessionType) {
    // A null context is ignored and no session or launch time is recorded.
    if (context == null) {
      return;
    }
    mLastLaunchTime = System.currentTimeMillis();

    // Each call adds one new row; rows accumulate until SyncTask uploads and deletes them.
    mSessionStorage.save(context, mSessionStorage.newSession(sessionType));
  }

  /**
   * 获取 application
   *
   * @param context
   * @return
   */
  private static Application getApplication(Context context) {
    Application application = null;
    // Resolves the Application from an Activity, from the context itself, or from its application
    // context; returns null for a null context or when none of these is an Application.
    if (context != null) {
      if (context instanceof Activity) {
        Activity activity = (Activity) context;
        application = activity.getApplication();
      } else if (context instanceof Application) {
        application = (Application) context;
      } else {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext instanceof Application) {
          application = (Application) applicationContext;
        }
      }
    }
    return application;
  }

  private static String getActivityName(Activity activity) {
    if (activity != null) {
      return activity.getClass().getName();
    }
    return "UnknownActivity";
  }

  /**
   * 注册 Activity 生命周期回调
   *
   * @param application
   */
  private void registerActivityLifecycleCallbacks(Application application) {
    try {
      // The null check keeps the callbacks from being registered twice on this instance.
      if (mLifecycleCallbacks == null) {
        mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
          @Override
          public void onActivityCreated(Activity activity, Bundle bundle) {
            final String activityName = getActivityName(activity);
            Logger.logInfo("[Session] " + activityName + " onCreate");
          }

          @Override
          public void onActivityResumed(Activity activity) {
            final String activityName = getActivityName(activity);
            Logger.logInfo("[Session] " + activityName + " onResume");
            mLastResumeTime = System.currentTimeMillis();
            // Example: paused at 10:00:00 and resumed at 10:00:45 gives 45000 ms, over the 30000
            // ms threshold, so a type 1 session is saved; a 20 s gap saves none.
            long timePassBy = mLastResumeTime - mLastPauseTime;
            if (mLastPauseTime > 0  /*Pause 值先存在才是从后台回来的，否则是 Launch APP */&& timePassBy > BACKGROUND_THRESHOLD_MS) {
              Logger.logInfo("[Session] launch app once, activity resume from background "
                  + (timePassBy/1000) + "s, " + " over threshold " + (BACKGROUND_THRESHOLD_MS/1000) + "s");
              createAndSaveNewSession(activity, 1);
            }
            // The flag reaches the native handler as a string, "1" here and "2" on pause.
            mForeground = FOREGROUND_TRUE;
            // 前台状态同时记录到 Native 侧
            NativeExceptionHandler.getInstance().setNativeData("foreground", "" + mForeground);
          }

          @Override
          public void onActivityPaused(Activity activity) {
            final String activityName = getActivityName(activity);
            Logger.logInfo("[Session] " + activityName + " onPause");
            // Recorded so the next onActivityResumed can measure the time spent away.
            mLastPauseTime = System.currentTimeMillis();
            mForeground = FOREGROUND_FALSE;
            // 前台状态同时记录到 Native 侧
            NativeExceptionHandler.getInstance().setNativeData("foreground", "" + mForeground);
          }

          @Override public void onActivityDestroyed(Activity activity) {
            final String activityName = getActivityName(activity);
            Logger.logInfo("[Session] " + activityName + " onDestroy");
          }

          @Override public void onActivityStarted(Activity activity) {
          }

          @Override public void onActivityStopped(Activity activity) {
          }

          @Override
          public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
          }
        };
        application.registerActivityLifecycleCallbacks(mLifecycleCallbacks);
      }
    } catch (Throwable e) {
      // Any failure while creating or registering the callbacks is logged and swallowed, so
      // startSession continues without foreground tracking.
      Logger.logError("[Session] Can't register Activity Lifecycle Callbacks: " + e.getMessage());
    }
  }

  public int getForeground() {
    return mForeground;
  }

  /**
   * 启动同步任务
   */
  private void startSyncTask(Context applicationContext) {
    // Posted once; any repetition every SYNC_INTERVAL is handled by TaskManager.postInterval.
    TaskManager.getInstance().postInterval(new SyncTask(applicationContext), SYNC_INTERVAL);
  }

  /**
   * 启动定时任务
   *
   * @param applicationContext
   */
  private void startMidnightTask(Context applicationContext) {
    // The first MidnightTask waits until the next local midnight; after that it reposts itself.
    TaskManager.getInstance().postDelay(new MidnightTask(applicationContext), MidnightTask.getMillisSecondBeforeMidnight());
  }

  /**
   * 多个 Session 合并成相同的一条
   * @param context
   * @return
   */
  public MergeSession findUnSendSessions(Context context) {
    // Every stored row is loaded, so the merge covers all sessions not yet deleted; returns null
    // when the storage gives null or an empty list.
    List<Session> sessions = mSessionStorage.findAll(context);
    if (sessions != null && sessions.size() > 0) {
      Logger.logInfo("[Session] Merge " + sessions.size() + " sessions.");
      return new MergeSession(sessions);
    }
    return null;
  }

  /**
   * 删除 Session
   * @param context
   * @param mergeSession
   * @return
   */
  public boolean deleteSessions(Context context, MergeSession mergeSession) {
    // Deletes exactly the sessions held in the merge, so sessions saved during an upload remain
    // for the next sync; a null or empty merge gives false.
    if (mergeSession != null && mergeSession.size() > 0) {
      return mSessionStorage.delete(context, mergeSession.getSessions());
    }
    return false;
  }

  /**
   * 同步 Session 到服务器
   * @param context
   * @param mergeSession
   * @return
   */
  public boolean sendSessionBlocking(Context context, MergeSession mergeSession) {
    try {
      if (mergeSession != null) {
        // Payload is the header plus JSON array built by MergeSession.toJsonLine.
        String payload = mergeSession.toJsonLine();
        final NetSenderResponse result = new NetSender().sendBlocking(null, payload, false);
        // The response is handed to ActionEvent for remote settings before the success check.
        ActionEvent.parseAndSaveRemoteSettingsFromPingResponse(context, result);
        // True only when a response exists and reports a successful send; any thrown error is
        // printed and gives false.
        return result != null && result.getSentSuccessfully();
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return false;
  }
}
