/*
 * Persists sessions through a SessionDao, creating it lazily from CrasheyeDatabase on the first
 * call that passes a context. newSession builds an unsaved Session from a fresh ping ActionEvent,
 * and save, findAll and the delete methods forward to the DAO, turning affected-row counts into
 * booleans where they return one.
 */
package com.veltevio.xsj.crasheye.session;

import android.content.Context;

import com.veltevio.xsj.crasheye.ActionEvent;
import com.veltevio.xsj.crasheye.dao.SessionDao;
import com.veltevio.xsj.crasheye.dao.impl.SessionDaoImpl;
import com.veltevio.xsj.crasheye.db.CrasheyeDatabase;
import com.veltevio.xsj.crasheye.log.Logger;

import java.util.List;

/**
 * Session 持久类
 */
public class SessionStorage {
  private SessionDao mSessionDao = null;

  /**
   * Only the context of the first call opens the database; later contexts are ignored once the DAO
   * exists.
   */
  private void ensureSessionDao(Context context) {
    if (mSessionDao == null) {
      mSessionDao = new SessionDaoImpl(CrasheyeDatabase.getOpenHelper(context));
    }
  }

  /**
   * 创建 Session 对象
   * @param sessionType
   * @return
   */
  public Session newSession(int sessionType) {
    ActionEvent actionEvent = ActionEvent.createPing(sessionType);
    Session session = new Session();
    session.set_id(0);
    // Session id and JSON come from the same ping event, so the stored row and the uploaded JSON
    // describe one event.
    session.setSessionId(actionEvent.getSessionId());
    session.setType(sessionType);
    session.setCreatedAt(System.currentTimeMillis());
    session.setJson(actionEvent.toJsonLine());
    return session;
  }

  /**
   * 保存 Session 对象
   * @param context
   * @param session
   * @return
   */
  public boolean save(Context context, Session session) {
    ensureSessionDao(context);
    boolean success = mSessionDao.save(session);
    // Logged whether or not the save succeeded; the DAO result goes back to the caller.
    Logger.logInfo("[Session] store new session into db, sessionId=" + session.getSessionId());
    return success;
  }

  /**
   * 查询所有 Session
   * @param context
   * @return
   */
  public List<Session> findAll(Context context) {
    ensureSessionDao(context);
    List<Session> sessions = mSessionDao.findAll();
    if (sessions != null) {
      Logger.logInfo("[Session] find " + sessions.size() + " unSend sessions in db.");
    }
    return sessions;
  }

  /**
   * 删除当个 Session
   * @param context
   * @param session
   * @return
   */
  public boolean delete(Context context, Session session) {
    ensureSessionDao(context);
    // True when at least one row was removed; 0 rows gives false.
    return mSessionDao.delete(session) > 0;
  }

  /**
   * 删除多个 Session
   * @param context
   * @param sessions
   * @return
   */
  public boolean delete(Context context, List<Session> sessions) {
    ensureSessionDao(context);
    return mSessionDao.delete(sessions) > 0;
  }

  /**
   * 删除所有的 Session
   * @param context
   * @return
   */
  public int deleteAll(Context context) {
    ensureSessionDao(context);
    // Returns the DAO's row count directly rather than a boolean.
    return mSessionDao.deleteAll();
  }
}
