package com.zaltevio.face.yitufaceverificationsdk.datatype;

import com.zaltevio.face.nativecode.facial_action.ImageForVerifyConf2;

/**
 * A camera preview frame (NV21) on its way to the action verifiers. converter describes how all
 * frames of the current preview are cropped and rotated; it is built once the preview size is
 * known.
 */
public class Frame {
    public static ImageForVerifyConf2 converter;

    public byte[] data;
    public int frameIndex;
    public int sampleIndex;
    public int frameId;
    public int index;
    public long timestamp;
}
