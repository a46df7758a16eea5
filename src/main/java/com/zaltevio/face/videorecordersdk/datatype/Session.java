/*
 * Wraps a session id string fixed at construction, with no setter.
 */
package com.zaltevio.face.videorecordersdk.datatype;

public class Session {
  private String mSessionId;

  public Session(String sessionId) {
    mSessionId = sessionId;
  }

  public String getSessionId() {
    return mSessionId;
  }
}
