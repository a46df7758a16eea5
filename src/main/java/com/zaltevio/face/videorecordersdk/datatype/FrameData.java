/*
 * Wraps one frame's raw bytes; the static image config is shared by every instance and starts
 * null.
 */
package com.zaltevio.face.videorecordersdk.datatype;

import com.zaltevio.face.videorecordersdk.nativecode.ImageForVerifyConf;

public class FrameData {
  public byte[] mData;
  public static ImageForVerifyConf sImageConfigForVerify = null;

  public FrameData(byte[] data) {
    mData = data;
  }
}
