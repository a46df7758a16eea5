package com.zaltevio.face.yitufaceverificationsdk.datatype;

/**
 * An image captured for one action: imageType 2 the face image, 1 the in-action image.
 */
public class DetectionFrame {
    public int actionOrder;
    public int actionType;
    public int imageType;
    public boolean actionSucc;
    public byte[] image;
}
