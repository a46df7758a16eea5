/*
 * Labels usage content by kind: video, audio, image, text or binary.
 */
package com.zaltevio.face.videorecordersdk.datatype;

public enum UserUsageMarkType {
  VIDEO,
  AUDIO,
  IMAGE,
  TEXT,
  BINARY
}
