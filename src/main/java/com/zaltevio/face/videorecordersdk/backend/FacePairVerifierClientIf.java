/*
 * Declares the client contract for a face pair-verification session. initClient takes the service
 * URLs and access details, startSession opens a session for a user under a verification config,
 * and pairVerify sends one frame's bytes and returns that frame's result.
 */
package com.zaltevio.face.videorecordersdk.backend;

import com.zaltevio.face.videorecordersdk.datatype.AccessInfo;
import com.zaltevio.face.videorecordersdk.datatype.PairVerificationConfig;
import com.zaltevio.face.videorecordersdk.datatype.PairVerificationResult;

import java.io.IOException;

import org.json.JSONException;

public interface FacePairVerifierClientIf {
    void initClient(String startSessionServiceUrl, String verifyServiceUrl, String
            endSessionServiceUrl, AccessInfo accessInfo);

    void startSession(String userId, String sdkVersion
            , String protocolVersion, PairVerificationConfig pairVerificationConfig)
            throws JSONException, IOException;

    PairVerificationResult pairVerify(String appId, String versionApp, String versionProtocol,
                                      byte[] frameData, String encryptVersion)
            throws JSONException, IOException;
}
