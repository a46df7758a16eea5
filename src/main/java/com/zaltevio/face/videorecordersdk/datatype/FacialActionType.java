/*
 * Defines int codes for facial actions, with expression codes 0 to 5 and head-pose codes 51 to 54,
 * and maps each code to a fixed display string.
 */
package com.zaltevio.face.videorecordersdk.datatype;

import com.zaltevio.face.utilities.utils.LogUtil;

public class FacialActionType {
  private static String TAG = "FacialActionType";
  public static final int NORMAL = 0;
  public static final int MOUTH_OPEN = 1;
  public static final int MOUTH_CLOSE = 2;
  public static final int EYE_CLOSE = 3;
  public static final int EYE_OPEN = 4;
  public static final int FROWN = 5;
  public static final int HEAD_LEFT = 51;
  public static final int HEAD_RIGHT = 52;
  public static final int HEAD_UP = 53;
  public static final int HEAD_DOWN = 54;

  /**
   * Logs every call, then returns the string for a listed code; any other value, such as 6 or 50,
   * falls through the switch and yields null, so callers must handle null.
   */
  public static String FacialActionTypeToString(int facialActionType) {
    LogUtil.d(TAG, "FacialActionTypeToString get facialActionType: " + facialActionType);
    switch (facialActionType) {
      case NORMAL:
        return "对准取景框, 开始验证";
      case MOUTH_OPEN:
        return "张嘴";
      case MOUTH_CLOSE:
        return "闭嘴";
      case EYE_CLOSE:
        return "闭眼";
      case EYE_OPEN:
        return "睁眼";
      case FROWN:
        return "皱眉";
      case HEAD_LEFT:
        return "头缓慢向左转";
      case HEAD_RIGHT:
        return "头缓慢向右转";
      case HEAD_UP:
        return "抬头";

      case HEAD_DOWN:
        return "低头";
    }
    return null;
  }
}
