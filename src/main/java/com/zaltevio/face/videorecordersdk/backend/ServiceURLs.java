/*
 * Builds the HTTPS endpoints of the backend from BuildVariables.ServiceAddress, inserting an
 * explicit port between host and path only when BuildVariables.URL_TYPE is WITH_PORT. Six
 * endpoints are computed once in the static initializer and kept in static fields. Setters can
 * replace those fields process-wide, so every later caller sees the new value. The other endpoints
 * are rebuilt on each getter call from the current BuildVariables values and have no setter.
 * Setters apply differing null and empty checks before storing, and several getters throw
 * NullPointerException instead of returning null.
 */
package com.zaltevio.face.videorecordersdk.backend;

import com.zaltevio.face.videorecordersdk.config.BuildVariables;

public class ServiceURLs {
    /**
     * Filled by the static block and read by getUserImageUploadServiceUrl;
     * setUserImageUploadServiceUrl can replace it.
     */
    private static String mUserImageUploadServiceURL;

    //用户照片提交结果查询服务类
    private static String mUserImageUploadCheckServiceURL;

    /**
     * Session start, verify and finish URLs; in WITH_PORT builds all three use port 11191, unlike
     * the 11189 used for the user image endpoints.
     */
    private static String mStartPairVerifySessionURL;

    private static String mPairVerifySessionURL;

    private static String mEndPairVerifySessionURL;

    /**
     * Audio upload URL, the only one using port 11177 in WITH_PORT builds.
     */
    private static String mAudioUploadServiceURL;

    static {
        mUserImageUploadServiceURL = "https://" + BuildVariables.ServiceAddress +
                ((BuildVariables.URL_TYPE == BuildVariables.URLType.WITH_PORT) ? ":11189" : "")
                + "/face/v1/application/identity_verification/user/upload_database_image";

        mUserImageUploadCheckServiceURL = "https://" + BuildVariables.ServiceAddress +
                ((BuildVariables.URL_TYPE == BuildVariables.URLType.WITH_PORT) ? ":11189" : "")
                + "/face/v1/application/identity_verification/user";

        mStartPairVerifySessionURL = "https://" + BuildVariables.ServiceAddress +
                ((BuildVariables.URL_TYPE == BuildVariables.URLType.WITH_PORT) ? ":11191" : "") +
                "/face/v1/application/identity_verification/session_start";

        mPairVerifySessionURL = "https://" + BuildVariables.ServiceAddress +
                ((BuildVariables.URL_TYPE == BuildVariables.URLType.WITH_PORT) ? ":11191" : "") +
                "/face/v1/application/identity_verification/verify_with_session";

        mEndPairVerifySessionURL = "https://" + BuildVariables.ServiceAddress +
                ((BuildVariables.URL_TYPE == BuildVariables.URLType.WITH_PORT) ? ":11191" : "")
                + "/face/v1/application/identity_verification/session_finish";

        mAudioUploadServiceURL = "https://" + BuildVariables.ServiceAddress +
                ((BuildVariables.URL_TYPE == BuildVariables.URLType.WITH_PORT) ? ":11177" : "")
                + "/face/v1/service/user_usage_mark";
    }

    /**
     * Built fresh on every call rather than cached, so the result follows BuildVariables at call
     * time; this and the other computed getters cannot be overridden.
     */
    public static String getAddUserServiceUrl() {
        return "https://" + BuildVariables.ServiceAddress +
                ((BuildVariables.URL_TYPE == BuildVariables.URLType.WITH_PORT) ? ":11189" : "")
                + "/face/v1/service/adduser";
    }

    public static String getUserExistsURL() {
        return "https://" + BuildVariables.ServiceAddress +
                ((BuildVariables.URL_TYPE == BuildVariables.URLType.WITH_PORT) ? ":11189" : "")
                + "/face/v1/service/user";
    }

    /**
     * Heartbeat, database image and verify URLs share port 11188 in WITH_PORT builds.
     */
    public static String getHeartbeatURL() {
        return "https://" + BuildVariables.ServiceAddress +
                ((BuildVariables.URL_TYPE == BuildVariables.URLType.WITH_PORT) ? ":11188" : "")
                + "/face/v1/service/verification_with_livenessdetection/heartbeat";
    }

    public static String getDatabaseImageUploadURL() {
        return "https://" + BuildVariables.ServiceAddress +
                ((BuildVariables.URL_TYPE == BuildVariables.URLType.WITH_PORT) ? ":11188" : "")
                + "/face/v1/user/database_image";
    }

    public static String getVerifyServiceURL() {
        return "https://" + BuildVariables.ServiceAddress +
                ((BuildVariables.URL_TYPE == BuildVariables.URLType.WITH_PORT) ? ":11188" : "")
                + "/face/v1/service/verification_with_livenessdetection";
    }

    /**
     * Throws NullPointerException with a message instead of returning null.
     */
    public static String getUserImageUploadServiceUrl() {
        if(null == mUserImageUploadServiceURL) {
            throw new NullPointerException("user image upload service url not set");
        }

        return mUserImageUploadServiceURL;
    }

    /**
     * Only null is rejected; an empty string is accepted and stored.
     */
    public static void setUserImageUploadServiceUrl(String userUploadImageServiceURL)
            throws IllegalArgumentException {
        if (userUploadImageServiceURL == null) {
            throw new IllegalArgumentException("Argument userUploadImageServiceURL is empty");
        }

        ServiceURLs.mUserImageUploadServiceURL = userUploadImageServiceURL;
    }

    public static String getUserImageUploadCheckServiceURL() {
        if(null == mUserImageUploadCheckServiceURL) {
            throw new NullPointerException("user image upload check service url not set");
        }

        return mUserImageUploadCheckServiceURL;
    }

    /**
     * Rejects null and empty alike, both with IllegalArgumentException.
     */
    public static void setUserImageUploadCheckServiceURL(String userImageUploadCheckServiceURL) {
        if(userImageUploadCheckServiceURL == null || userImageUploadCheckServiceURL.isEmpty()) {
            throw new IllegalArgumentException("Argument userImageUploadCheckServiceURL is empty");
        }

        ServiceURLs.mUserImageUploadCheckServiceURL = userImageUploadCheckServiceURL;
    }

    /**
     * These three session getters return the field as is, with no null guard.
     */
    public static String getStartPairVerifySessionURL() {
        return mStartPairVerifySessionURL;
    }

    public static String getPairVerifySesionURL() {
        return mPairVerifySessionURL;
    }

    public static String getEndPairVerifySessionURL() {
        return mEndPairVerifySessionURL;
    }

    /**
     * On a null or empty argument checkNotNullOrEmpty throws first, so the stored URL keeps its
     * previous value.
     */
    public static void setStartPairVerifySessionURL(String startPairVerifySessionURL) {
        checkNotNullOrEmpty(startPairVerifySessionURL, "start session url");
        ServiceURLs.mStartPairVerifySessionURL = startPairVerifySessionURL;
    }

    public static void setPairVerifySessionURL(String pairVerifySessionURL) {
        checkNotNullOrEmpty(pairVerifySessionURL, "pair verify session url");
        ServiceURLs.mPairVerifySessionURL = pairVerifySessionURL;
    }

    public static void setEndPairVerifySessionURL(String endPairVerifySessionURL) {
        checkNotNullOrEmpty(endPairVerifySessionURL, "end pair verify session URL");
        ServiceURLs.mEndPairVerifySessionURL = endPairVerifySessionURL;
    }

    /**
     * Port 11190 in WITH_PORT builds, otherwise none.
     */
    public static String getUsageLogURL() {
        return "https://" + BuildVariables.ServiceAddress +
                ((BuildVariables.URL_TYPE == BuildVariables.URLType.WITH_PORT) ? ":11190" : "")
                + "/face/v1/service/mobile_usage_log";
    }

    public static String getUserAudioUploadServiceURL() {
        if (null == mAudioUploadServiceURL) {
            throw new NullPointerException("Audio upload service URL not set");
        }

        return mAudioUploadServiceURL;
    }

    public static void setUserAudioUploadServiceURL(String userUploadServiceURL) {
        if (mAudioUploadServiceURL == null || mAudioUploadServiceURL.isEmpty()) {
            throw new IllegalArgumentException("Audio upload service URL is null or empty");
        }

        ServiceURLs.mAudioUploadServiceURL = userUploadServiceURL;
    }

    /**
     * Null is tested before isEmpty, so a null string raises NullPointerException carrying the
     * label instead of failing inside isEmpty; an empty string raises IllegalArgumentException.
     */
    private static void checkNotNullOrEmpty(String str, String errorMsg) {
        if (str == null) {
            throw new NullPointerException(errorMsg + "is null");
        }

        if (str.isEmpty()) {
            throw new IllegalArgumentException(errorMsg + "is empty");
        }
    }
}
