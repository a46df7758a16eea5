package com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification;

/**
 * Result of a verification session: result 0 is the same person; similarity is the score.
 */
public class FaceImageVerificationResult {
    public int result;
    public double similarity;
}
