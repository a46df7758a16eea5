package com.zaltevio.face.videorecordersdk;

/**
 * Implement this interface to handle events of user image registration
 */
public interface UserImageRegistrationHandlerIf {

    /**
     * Error types for onImageUploadFail. NETWORK_ERROR is 2 here, unlike PairVerificationHandler.
     */
    public static final int IMAGE_QUALITY_VALIDATE_FAIL = 1;
    public static final int NETWORK_ERROR = 2;

    public void onImageTaken(byte[] imageContent);

    public void onImageUploadSuccess();

    public void onImageUploadFail(int errorType, String message);
}
