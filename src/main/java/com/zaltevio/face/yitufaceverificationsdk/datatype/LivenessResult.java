package com.zaltevio.face.yitufaceverificationsdk.datatype;

/**
 * Outcome of a liveness session; UNKNOWN while it is still running.
 */
public enum LivenessResult {
    IS_LIVENESS,
    NOT_LIVENESS,
    TIMEOUT,
    UNKNOWN
}
