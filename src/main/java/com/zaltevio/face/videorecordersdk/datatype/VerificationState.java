package com.zaltevio.face.videorecordersdk.datatype;

/**
 * Listed in order from UNINITIALIZED through session and expression states to the outcomes;
 * ordinal comparisons depend on it.
 */
public enum VerificationState {
    UNINITIALIZED,  // 未初始化
    SESSION_CREATED,  // 会话创建, 等待开始,
    VERIFY_EXPRESSION,
    PASS,  // 验证通过
    NOT_PASS,  // 验证失败
    USER_FREEZE // 账号被冻结
}
