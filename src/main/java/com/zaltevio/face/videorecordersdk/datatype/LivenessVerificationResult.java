/*
 * Three-valued liveness outcome: live, not live, or undetermined.
 */
package com.zaltevio.face.videorecordersdk.datatype;

public enum LivenessVerificationResult {
  IS_LIVENESS,
  NOT_LIVENESS,
  UNKNOWN
}
