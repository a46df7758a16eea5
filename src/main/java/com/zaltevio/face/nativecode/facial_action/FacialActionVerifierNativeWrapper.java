/*
 * Adapts FacialActionVerifier to the NativeVerifier interface used by the liveness code, fixing
 * engine parameters the interface does not expose: 70 as image quality and
 * ApplicationParameters.SAVE_IMAGE as the save flag. Most engine return codes are dropped; only
 * setFrameTag checks one and throws when init fails. Captured frames are turned into JPEG bytes
 * before being handed back.
 */
package com.zaltevio.face.nativecode.facial_action;

import com.zaltevio.face.videorecordersdk.config.ApplicationParameters;
import com.zaltevio.face.utilities.utils.ImageUtil;
import com.zaltevio.face.utilities.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionResult;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.NativeVerifier;

public class FacialActionVerifierNativeWrapper implements NativeVerifier{
    private static String TAG = "FacialActionVerifierNativeWrapper2";
    private FacialActionVerifier verifier;

    private int selectedAction;

    public FacialActionVerifierNativeWrapper(FacialActionVerifier verifier) {
        this.verifier = verifier;
    }

    @Override
    public void setFrameTag(String tag) {
        // The tag goes to init as its session-version string; the factory passes
        // ApplicationParameters.MODEL_PATH, and any nonzero code aborts with
        // IllegalArgumentException naming the tag and the code.
        int rtn = verifier.init(tag);
        if (rtn != 0) {
            throw new IllegalArgumentException("错误的位置: " + tag + ", rtn: " + rtn);
        }
    }

    @Override
    public void submitFrame(byte[] data, ImageForVerifyConf2 imgConf, int imgType,long imageTag) {
        if (data == null){
            LogUtil.w(TAG, "The appendFrame data string is null");
            return;
        }
        // imgType becomes appendFrame's imageOrientation and imageTag its reserved argument.
        verifier.appendFrame(data, imgConf, imgType, imageTag, 70, ApplicationParameters.SAVE_IMAGE);
    }

    @Override
    public void submitTaggedFrame(byte[] data, ImageForVerifyConf2 imgConf, int imgType,long imageTag, String tag) {
        if (data == null){
            LogUtil.w(TAG, "The saveFrame data string is null");
            return;
        }
        verifier.saveFrame(data, imgConf, imgType, imageTag, tag);
    }

    @Override
    public void reset() {
        verifier.reset();
    }

    @Override
    public List<Integer> getActionIds() {
        List<Integer> actions = new ArrayList<>();
        VectorInt potentialActions = verifier.getNextPotentialActions();

        // Copies the engine's vector into a Java list in index order; an empty vector gives an
        // empty list.
        for (int i = 0; i < potentialActions.size(); i++) {
            actions.add(potentialActions.get(i));
        }
        return actions;
    }

    @Override
    public void setSelectedAction(int action) {
        verifier.setFacialActionType(action);
        selectedAction = action;
    }

    @Override
    public FacialActionResult getResult(){
        return new FacialActionResult(verifier.getVerificationResult());
    }

    @Override
    public void setExpectedAction(int par) {
        verifier.restartSession(par);
    }

    @Override
    public byte[] getActionImage(int imageParameter, boolean saveImage) {
        // imageParameter is the engine's frameIndex; 70 goes to the engine as imageQuality and
        // also as the last argument of the JPEG conversion.
        FacialActionCapturedFrame capturedFrame1 = verifier.getFrameForIdentityVerification(70, imageParameter, saveImage);
        int width = capturedFrame1.getWidth();
        int height = capturedFrame1.getHeight();
        byte[] action = ImageUtil.convertARGBDataToJpegByteArray(capturedFrame1.getImage(),width,height, 70);
        // Releases the pixel buffer once it has been copied into JPEG bytes; the frame handle
        // itself is freed later by delete or finalization.
        capturedFrame1.freePixels();
        return action;
    }

    @Override
    public byte[] getReferenceImage(int imageParameter, boolean saveImage) {
        FacialActionCapturedFrame capturedFrame2 = verifier.getInActionFrame(70, imageParameter, saveImage);
        int width = capturedFrame2.getWidth();
        int height = capturedFrame2.getHeight();
        byte[] reference = ImageUtil.convertARGBDataToJpegByteArray(capturedFrame2.getImage(),width,height, 70);
        capturedFrame2.freePixels();
        return reference;
    }

    @Override
    public String getActionName() {
        return verifier.getVerificationImageSignature();
    }
}
