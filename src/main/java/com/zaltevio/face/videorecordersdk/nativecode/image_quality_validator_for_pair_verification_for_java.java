/*
 * Empty class with no fields or methods; it offers nothing to call.
 */
package com.zaltevio.face.videorecordersdk.nativecode;

public class image_quality_validator_for_pair_verification_for_java {
}
