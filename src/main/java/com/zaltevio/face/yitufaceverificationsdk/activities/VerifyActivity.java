package com.zaltevio.face.yitufaceverificationsdk.activities;

/**
 * The screen that shows the verification worker's speed figures (FPS, time per frame).
 */
public interface VerifyActivity {
    void setDebugSpeedText(String text);
}
