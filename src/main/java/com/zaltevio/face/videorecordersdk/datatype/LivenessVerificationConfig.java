/*
 * Declares a class with no fields or methods.
 */
package com.zaltevio.face.videorecordersdk.datatype;

public class LivenessVerificationConfig {
}
