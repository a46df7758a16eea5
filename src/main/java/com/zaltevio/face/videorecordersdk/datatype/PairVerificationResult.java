/*
 * Mutable result holder that starts with result 1 and similarity 0.0 until assigned.
 */
package com.zaltevio.face.videorecordersdk.datatype;

public class PairVerificationResult {
  public int result = 1;
  public double similarity = 0.0d;
}
