package com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification;

import com.zaltevio.face.videorecordersdk.datatype.AccessInfo;
import com.zaltevio.face.yitufaceverificationsdk.datatype.DetectionFrame;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * Client of the face image verification (pair verification) service.
 */
public interface FaceImageVerificationClientIf {
    void initClient(String startSessionURL, String verifyServiceURL, String endSessionURL,
            AccessInfo accessInfo);

    String startSession(String userId, FaceImageVerificationParameter parameter)
            throws JSONException, IOException;

    void sendImageToVerify(String sessionId, List<DetectionFrame> actionImages)
            throws JSONException, IOException;

    FaceImageVerificationResult getVerificationResult() throws IOException, JSONException;

    String getSessionId();
}
