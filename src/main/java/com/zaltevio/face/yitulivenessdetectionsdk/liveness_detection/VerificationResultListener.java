package com.zaltevio.face.yitulivenessdetectionsdk.liveness_detection;

import java.util.List;

/**
 * Result of a liveness detection session, delivered on the UI thread by
 * VerificationResultListenerAdapter. images are the JPEGs captured during the actions.
 */
public interface VerificationResultListener {

    enum VerificationFailReason {
        活体检测失败,
        检测过程中未出现人脸,
        用户未注册,
        SDK内部错误,
        检测到的人脸不是用户本人,
        网络出错,
        服务器出错,
        检测超时,
        检测过程被用户取消
    }

    void onVerificationSuccess(float pairVerificationScore, String scoreExplanation,
            List<byte[]> images, String sessionId, String signature);

    void onVerificationFail(VerificationFailReason reason, float pairVerificationScore,
            String scoreExplanation, List<byte[]> images, String sessionId);
}
