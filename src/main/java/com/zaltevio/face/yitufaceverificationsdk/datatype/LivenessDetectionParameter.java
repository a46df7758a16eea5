/*
 * Holds and validates the liveness and pair verification settings given by the caller, plus camera
 * preview options. The constructor checks the modes first, then sends minPass and maxFail through
 * validateAndSetPassFail, which tests their sum before the per-field setters test each range.
 * Preview flip, back camera, aspect ratio and preview width are stored without checks.
 * setImageProcessParameter does not touch this object at all but writes shared static settings.
 */
package com.zaltevio.face.yitufaceverificationsdk.datatype;

import com.zaltevio.face.videorecordersdk.config.ApplicationParameters;

public class LivenessDetectionParameter {
    private int pairVerificationMode = 1;
    private int livenessDetectionMode = 1;
    /**
     * These defaults of 3 and 1 are always overwritten by the constructor, which validates the
     * caller's values.
     */
    private int minPass = 3;
    private int maxFail = 1;
    private int maxPreviewWidth = 1280;
    private float aspectRatio = 4f/3f;
    private boolean previewHorizontalFlip = false;
    private boolean previewVerticalFlip = false;
    private boolean useBackCamera = false;

    /**
     * livenessDetectionMode must be 1, pairVerificationMode 0 to 4 inclusive, and minPass/maxFail
     * must satisfy validateAndSetPassFail, or IllegalArgumentException is thrown.
     */
    public LivenessDetectionParameter(int pairVerificationMode, int livenessDetectionMode, int minPass, int maxFail)
            throws IllegalArgumentException{
        // The mode check runs before anything is assigned, so a rejected instance is never partly
        // set; 0 gets its own message, and any other value except 1 gets the generic one.
        if (livenessDetectionMode != 1) {
            if (livenessDetectionMode == 0) {
                throw new IllegalArgumentException("Do not support turnning off livenessDetection yet");
            }
            throw new IllegalArgumentException("Invalid livenessDetectionMode value");
        }
        if (pairVerificationMode < 0 || pairVerificationMode > 4) {
            throw new IllegalArgumentException("Invalid pair verification mode parameter: " + pairVerificationMode);
        }
        this.pairVerificationMode = pairVerificationMode;
        this.livenessDetectionMode = livenessDetectionMode;

        // livenessDetectionMode is 1 here, so minPass and maxFail are always checked.
        if (livenessDetectionMode != 0) {
            validateAndSetPassFail(minPass, maxFail);
        }

    }

    public int getPairVerificationMode() {
        return pairVerificationMode;
    }

    public void setPairVerificationMode(int pairVerificationMode) {
        this.pairVerificationMode = pairVerificationMode;
    }

    public int getLivenessDetectionMode() {
        return livenessDetectionMode;
    }

    public void setLivenessDetectionMode(int livenessDetectionMode) {
        this.livenessDetectionMode = livenessDetectionMode;
    }

    public int getMinPass() {
        return minPass;
    }

    public void setMinPass(int minPass) throws IllegalArgumentException{
        // Together with the next check, only 2, 3 or 4 pass; for example 1 fails the second check
        // and 5 fails the first.
        if (minPass > 4 || minPass <= 0)  {
            throw new IllegalArgumentException("invalid minPass value: " + minPass);
        }
        if (minPass < 2) {
            throw new IllegalArgumentException("donot support minPass less than 2 now");
        }
        this.minPass = minPass;
    }

    public int getMaxFail() {
        return maxFail;
    }

    public void setMaxFail(int maxFail) throws IllegalArgumentException{
        if (maxFail > 3 || maxFail < 0)  {
            throw new IllegalArgumentException("invalid maxFail value: " + maxFail);
        }
        this.maxFail = maxFail;
    }

    private void validateAndSetPassFail(int minPass, int maxFail) throws IllegalArgumentException{
        // The sum is tested before either range, and calling setMinPass or setMaxFail on its own
        // skips it. Example: minPass 3 with maxFail 2 sums to 5 and throws here; minPass 1 with
        // maxFail 1 passes the sum but setMinPass rejects 1; minPass 2 with maxFail 2 passes both.
        if (minPass + maxFail > 4) {
            throw new IllegalArgumentException("minPass + maxFail > 4");
        }
        setMinPass(minPass);
        setMaxFail(maxFail);
    }

    public void setImageProcessParameter(int cropWidth, int cropHeight, float widthpercent, float verticalpercent, int preRotationDegree, boolean shouldFlip) {
        // These are static fields of ApplicationParameters, so the values apply to every reader of
        // those settings, not just this instance, and they outlive it.
        ApplicationParameters.FACE_IMAGE_CROP_WIDTH = cropWidth;
        ApplicationParameters.FACE_IMAGE_CROP_HEIGHT = cropHeight;
        ApplicationParameters.FACE_CROP_WIDTH_PERCENT = widthpercent;
        ApplicationParameters.FACE_VERTICAL_TOP_PERCENT = verticalpercent;
        ApplicationParameters.PRE_ROTATION_DEGREE = preRotationDegree;
        ApplicationParameters.FACE_IMAGE_SHOULD_FLIP = shouldFlip;
    }

    public void setCameraPreviewFlip(boolean horizontal, boolean vertical) {
        this.previewHorizontalFlip = horizontal;
        this.previewVerticalFlip = vertical;
    }

    public boolean isPreviewHorizontalFlip() {
        return previewHorizontalFlip;
    }

    public boolean isPreviewVerticalFlip() {
        return previewVerticalFlip;
    }

    public void setUseBackCamera(boolean useBackCamera) {
        this.useBackCamera = useBackCamera;
    }

    public boolean useBackCamera() {
        return useBackCamera;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setMaxPreviewWidth(int width) {
        this.maxPreviewWidth = width;
    }

    public int getMaxPreviewWidth() {
        return maxPreviewWidth;
    }
}
