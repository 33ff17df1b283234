/*
 * Runs at each local midnight and, only if the app is in the foreground, saves a new session of
 * type 3 through SessionManager. Each run posts itself again on TaskManager with the delay to the
 * next midnight, so one instance reschedules itself every night.
 */
package com.veltevio.xsj.crasheye.session;

import android.content.Context;

import com.veltevio.xsj.crasheye.util.TaskManager;

import java.util.Calendar;

/**
 * 每晚12点运行一次Session切换
 */
public class MidnightTask implements Runnable {

  private Context mContext;

  public MidnightTask(Context context) {
    mContext = context;
  }

  @Override
  public void run() {
    // 在前台才切
    if (SessionManager.getInstance().getForeground() == SessionManager.FOREGROUND_TRUE) {
      SessionManager.getInstance().createAndSaveNewSession(mContext, 3);
    }
    // 再等到下一个午夜
    TaskManager.getInstance().postDelay(this, getMillisSecondBeforeMidnight());
  }

  /**
   * 获取持续到 24:00 的毫秒数
   * @return
   */
  public static long getMillisSecondBeforeMidnight() {
    Calendar cal = Calendar.getInstance();
    long now = cal.getTimeInMillis();
    // Calendar is lenient by default, so hour 24 rolls to 00:00 of the next day; at 23:59:30.000
    // the result is 30000 ms.
    cal.set(Calendar.HOUR_OF_DAY, 24);
    cal.set(Calendar.MINUTE, 00);
    cal.set(Calendar.SECOND, 00);
    cal.set(Calendar.MILLISECOND, 00);
    long midnight = cal.getTimeInMillis();

    return (midnight - now);
  }
}
