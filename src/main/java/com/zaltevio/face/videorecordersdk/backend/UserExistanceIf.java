/*
 * Declares a user existence lookup that reports one of four outcomes and lets socket timeouts
 * reach the caller.
 */
package com.zaltevio.face.videorecordersdk.backend;

import java.net.SocketTimeoutException;

public interface UserExistanceIf {
    public enum UserExistanceResult {
        OK,
        NO_USER,
        NO_DATABASE_IMAGE,
        OTHER
    }

    UserExistanceResult exist(String userId) throws SocketTimeoutException;
}
