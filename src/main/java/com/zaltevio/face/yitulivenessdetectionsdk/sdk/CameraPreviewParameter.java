package com.zaltevio.face.yitulivenessdetectionsdk.sdk;

/**
 * Camera preview settings; the defaults are the front camera, a 4:3 preview and at most 1280
 * pixels wide.
 */
public class CameraPreviewParameter {
    private boolean useBackCamera = false;
    private float previewAspectRatio = 4f / 3f;
    private int maxPreviewWidth = 1280;

    public boolean isUseBackCamera() {
        return useBackCamera;
    }

    public float getPreviewAspectRatio() {
        return previewAspectRatio;
    }

    public int getMaxPreviewWidth() {
        return maxPreviewWidth;
    }
}
