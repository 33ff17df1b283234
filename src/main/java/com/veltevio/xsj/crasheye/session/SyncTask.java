/*
 * Uploads every session left in the database as one merged request and deletes them only after the
 * server accepts it, so a failed upload is retried on a later run together with any newer
 * sessions. Each run holds the SyncTask class lock, so two runs never overlap.
 * SessionManager.startSession posts it with SYNC_INTERVAL.
 */
package com.veltevio.xsj.crasheye.session;

import android.content.Context;

import com.veltevio.xsj.crasheye.log.Logger;

import java.util.Calendar;

/**
 * 把DB中未发送的 session 同步到服务器
 */
class SyncTask implements Runnable {

    private Context mContext;

    public SyncTask(Context context) {
      mContext = context;
    }

    @Override
    public void run() {
      Logger.logInfo("[SyncTask] start sync.");
      synchronized (SyncTask.class) {
        try {
          final SessionManager sessionMgr = SessionManager.getInstance();
          // 查找所有的 session
          final MergeSession unSendSessions = sessionMgr.findUnSendSessions(mContext);
          if (unSendSessions != null && unSendSessions.size() > 0) {
            // 同步到 服务器
            final boolean sent = sessionMgr.sendSessionBlocking(mContext, unSendSessions);
            // 同步成功才删除DB中的记录
            if (sent) {
              Logger.logInfo("[SyncTask] sync success.");
              sessionMgr.deleteSessions(mContext, unSendSessions);
            } else {
              Logger.logError("[SyncTask] sync error.");
            }
          } else {
            Logger.logInfo("[SyncTask] nothing to sync.");
          }
          // Only logs the expected next run, now plus SYNC_INTERVAL (30 minutes); the scheduling
          // itself is done by TaskManager.postInterval.
          Calendar cal = Calendar.getInstance();
          cal.add(Calendar.MILLISECOND, (int)SessionManager.SYNC_INTERVAL);
          Logger.logInfo("[SyncTask] Next Sync Task Schedule At " + cal.getTime().toString());
        } catch (Throwable e) {
          Logger.logError("[SyncTask] sync fail. ");
          e.printStackTrace();
        }
      }
    }
  }
