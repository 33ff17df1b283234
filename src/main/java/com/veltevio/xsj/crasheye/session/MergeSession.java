/*
 * Wraps a list of stored sessions so they can be uploaded as one request and later deleted as the
 * same set. toJsonLine builds the request body: the API header, then, when a list is present, a
 * JSON array of each session's stored JSON with Properties.actionTypeRegx matches removed,
 * followed by the ping separator.
 */
package com.veltevio.xsj.crasheye.session;

import com.veltevio.xsj.crasheye.EnumActionType;
import com.veltevio.xsj.crasheye.Properties;
import com.veltevio.xsj.crasheye.log.Logger;

import java.io.Serializable;
import java.util.List;

/**
 * 聚合 Session 类
 */
public class MergeSession implements Serializable {
  private List<Session> mSessions;

  public MergeSession(List<Session> sessions) {
    mSessions = sessions;
  }

  public List<Session> getSessions() {
    return mSessions;
  }

  /**
   * Treats a null list as empty, so callers can test size() > 0 without a null check.
   */
  public int size() {
    return mSessions != null ? mSessions.size() : 0;
  }

  public String toJsonLine() {
    StringBuilder sb = new StringBuilder();
    // 添加 API 版本号
    sb.append(ApiClient.getApiRequestHeaderString());
    // 拼接Json 对其合并
    if (mSessions != null) {
      sb.append("[");
      for (int i = 0; i < mSessions.size(); i++) {
        Session session = mSessions.get(i);
        // 打印日志
        Logger.logInfo("[Session] Upload A merged session, sessionId=" + session.getSessionId() + ", sessionType=" + session.getType()
            + ", createAt=" + session.getCreatedAt());
        String sessionJson = session.getJson();
        // Removes every match of Properties.actionTypeRegx from the stored JSON before it joins
        // the array.
        sessionJson = Properties.actionTypeRegx.matcher(sessionJson).replaceAll("");
        sb.append(sessionJson);
        // Comma only between elements, e.g. three sessions give [a,b,c].
        if (i < mSessions.size() - 1) {
          sb.append(",");
        }
      }
      sb.append("]");
     sb.append(Properties.getSeparator(EnumActionType.ping));
    }
    return sb.toString();
  }
}
