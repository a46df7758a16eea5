package com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification;

/**
 * How many action images are compared with the user's registered image; 0 turns the comparison
 * off (liveness only).
 */
public class FaceImageVerificationParameter {
    private final int pairVerificationNum;

    public FaceImageVerificationParameter(int pairVerificationNum) {
        this.pairVerificationNum = pairVerificationNum;
    }

    public int getPairVerificationNum() {
        return pairVerificationNum;
    }
}
