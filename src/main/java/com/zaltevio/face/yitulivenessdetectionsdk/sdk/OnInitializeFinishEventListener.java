package com.zaltevio.face.yitulivenessdetectionsdk.sdk;

/**
 * Told on the UI thread when LivenessDetectionSDK.init has prepared its resources, or why it
 * could not.
 */
public interface OnInitializeFinishEventListener {
    void onFinish();

    void onFail(Exception e);
}
