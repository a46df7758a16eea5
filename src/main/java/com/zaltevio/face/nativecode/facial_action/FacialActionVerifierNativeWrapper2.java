package com.zaltevio.face.nativecode.facial_action;

import com.zaltevio.face.utilities.configs.ApplicationParameters;
import com.zaltevio.face.utilities.utils.ImageUtil;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerificationNativeState;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifierNative2If;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapts FacialActionVerifierForJava to FacialActionVerifierNative2If. Native frames are converted
 * to JPEG bytes and native vectors to Java lists.
 */
public class FacialActionVerifierNativeWrapper2 implements FacialActionVerifierNative2If {
    private static String TAG = "FacialActionVerifierNativeWrapper2";

    private FacialActionVerifierForJava mNativeVerifier;
    private int mCurrentFacialActionType;

    public FacialActionVerifierNativeWrapper2(FacialActionVerifierForJava nativeVerifier) {
        mNativeVerifier = nativeVerifier;
    }

    @Override
    public void setFacialActionType(int facialActionType) {
        // The native status code is ignored. The cached type returned by getFacialActionType() is
        // updated regardless.
        mNativeVerifier.SetFacialActionType(facialActionType);
        mCurrentFacialActionType = facialActionType;
    }

    @Override
    public void init(String modelPath) {
        // Any nonzero native status becomes an IllegalArgumentException that carries the path and
        // the code.
        int rtn = mNativeVerifier.Init(modelPath);
        if (rtn != 0) {
            throw new IllegalArgumentException("错误的位置: " + modelPath+", rtn: "+rtn);
        }
    }

    @Override
    public void reset() {
        mNativeVerifier.Reset();
    }

    @Override
    public void restartSession() {
        mNativeVerifier.RestartSession();
    }

    @Override
    public void appendFrame(byte[] frame, ImageForVerifyConf conf, int frameIndex, long timestamp) {
        if (frame != null) {
            // timestamp is passed as raw_det_id and 70 as specified_exposure, and
            // ApplicationParameters.SAVE_IMAGE is the force flag. A null frame is logged and
            // skipped.
            mNativeVerifier.AppendFrame(frame, conf, frameIndex, timestamp,
                    70, ApplicationParameters.SAVE_IMAGE);
        } else {
            LogUtil.w(TAG, "The appendFrame data string is null");
        }
    }

    @Override
    public byte[] getFrameForIdentyVerification(int frameIndex, boolean isFaceTooCloseToBoundary) {
        // 70 is the quality argument here and the JPEG quality below. Width, height and pixels are
        // all read before freePixels(), so the free has to stay last.
        FacialActionCapturedFrame image = mNativeVerifier.GetFrameForIdentityVerification(70, frameIndex, isFaceTooCloseToBoundary);
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] byteArray = ImageUtil.convertARGBDataToJpegByteArray(image.getImage(), width, height, 70);
        image.freePixels();
        return byteArray;
    }

    @Override
    public byte[] getInActionFrameForIdentyVerification(int frameIndex, boolean isFaceTooCloseToBoundary) {
        // Same order as the full-frame variant: read the size, encode, then free the pixels.
        FacialActionCapturedFrame image = mNativeVerifier.GetInActionFrameForIdentityVerification(70, frameIndex, isFaceTooCloseToBoundary);
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] byteArray = ImageUtil.convertARGBDataToJpegByteArray(image.getImage(), width, height, 70);
        image.freePixels();
        return byteArray;
    }

    @Override
    public void saveFrame(byte[] frame, ImageForVerifyConf conf, int frameIndex, long timestamp, String path) {
        if (frame != null) {
            mNativeVerifier.SaveFrame(frame, conf, frameIndex, timestamp, path);
        } else {
            LogUtil.w(TAG, "The saveFrame data string is null");
        }
    }

    @Override
    public FacialActionVerificationNativeState getFacialActionVerificationResult() {
        // Wraps the raw native result code in a state object.
        return new FacialActionVerificationNativeState(mNativeVerifier.GetFacialActionVerificationResult());
    }

    public int getFacialActionType() {
        return this.mCurrentFacialActionType;
    }

    @Override
    public List<Integer> getNextPotentialActions() {
        List<Integer> nextPotentialActions = new ArrayList<>();
        VectorInt vec = mNativeVerifier.GetNextPotentialActions();
        // Each element is copied into a Java list, so callers never hold the native vector. An
        // empty vector yields an empty list.
        for (int i = 0; i < vec.size(); i++) {
            nextPotentialActions.add(vec.get(i));
        }

        return nextPotentialActions;
    }

    @Override
    public int getLastAppenedFaceResult() {
        return mNativeVerifier.GetLastAppendedFaceResult();
    }
}
