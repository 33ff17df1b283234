/*
 * Plain holder of one session row: its database id, session id, JSON text, an int type and a
 * creation time, each with a public getter and setter.
 */
package com.veltevio.xsj.crasheye.session;

/**
 * One row of the session table: a ping line waiting to be synced.
 */
public class Session {

  /**
   * Row id; reads 0 until set_id is called.
   */
  private long _id;
  private String sessionId;
  private String json;
  private int type;
  private long createdAt;

  public long get_id() {
    return _id;
  }

  public void set_id(long _id) {
    this._id = _id;
  }

  public String getSessionId() {
    return sessionId;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  public String getJson() {
    return json;
  }

  public void setJson(String json) {
    this.json = json;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public long getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(long createdAt) {
    this.createdAt = createdAt;
  }
}
