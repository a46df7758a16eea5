/*
 * Mutable holder pairing an int result code with a double confidence, with no checks.
 */
package com.zaltevio.face.videorecordersdk.datatype;

public class LivenessDetectionResult {
  public int result;
  public double confidence;
}
