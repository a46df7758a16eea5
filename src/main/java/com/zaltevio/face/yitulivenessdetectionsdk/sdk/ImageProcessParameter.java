package com.zaltevio.face.yitulivenessdetectionsdk.sdk;

/**
 * How preview frames are turned into face images: mirrored or not, the share of the frame width
 * kept around the face, the offset of the crop from the top, and the rotation applied first.
 */
public class ImageProcessParameter {
    private final boolean shouldFlip;
    private final float cropWidthPercent;
    private final float verticalOffsetPercent;
    private final int preRotationDegree;

    public ImageProcessParameter(boolean shouldFlip, float cropWidthPercent,
            float verticalOffsetPercent, int preRotationDegree) {
        this.shouldFlip = shouldFlip;
        this.cropWidthPercent = cropWidthPercent;
        this.verticalOffsetPercent = verticalOffsetPercent;
        this.preRotationDegree = preRotationDegree;
    }

    public boolean isShouldFlip() {
        return shouldFlip;
    }

    public float getCropWidthPercent() {
        return cropWidthPercent;
    }

    public float getVerticalOffsetPercent() {
        return verticalOffsetPercent;
    }

    public int getPreRotationDegree() {
        return preRotationDegree;
    }
}
