package com.zaltevio.face.videorecordersdk;

import com.zaltevio.face.videorecordersdk.backend.ServiceURLs;

/**
 * The YituServiceConfigSDK class sets the service endpoints used by the SDK.
 */
public class YituServiceConfigSDK {

    /**
     * @param serviceType service whose url is set
     * @param serviceUrl target service url
     * @throws IllegalArgumentException if serviceUrl is empty or serviceType is not supported
     */
    public static void setServiceURL(
            ServiceType serviceType, String serviceUrl)
            throws IllegalArgumentException {

        // Both null and "" are rejected. Whitespace-only strings and malformed URLs are accepted
        // without any check.
        if (serviceUrl == null || serviceUrl.isEmpty()) {
            throw new IllegalArgumentException(
                    "Argument serviceUrl is empty");
        }

        // A null serviceType throws NullPointerException at this switch, not the
        // IllegalArgumentException below.
        switch (serviceType) {
            case YITU_START_PAIR_VERIFICATION:
                ServiceURLs.setStartPairVerifySessionURL(serviceUrl);
                break;
            case YITU_PAIR_VERIFICATION:
                ServiceURLs.setPairVerifySessionURL(serviceUrl);
                break;
            case YITU_END_PAIR_VERIFICATION:
                ServiceURLs.setEndPairVerifySessionURL(serviceUrl);
                break;
            case YITU_UPLOAD_DATABASE_IMAGE:
                ServiceURLs.setUserImageUploadServiceUrl(serviceUrl);
                break;
            case YITU_CHECK_DATABASE_IMAGE:
                ServiceURLs.setUserImageUploadCheckServiceURL(serviceUrl);
                break;
            case YITU_USER_MARK_UPLOAD_SERVICE:
                ServiceURLs.setUserAudioUploadServiceURL(serviceUrl);
                break;
            // Unreachable for the current constants. It fires only if a ServiceType is added
            // without a case above.
            default:
                throw new IllegalArgumentException(
                        "Argument serviceType not supported");
        }
    }

    /**
     * Services whose url can be configured.
     */
    public enum ServiceType {
        /**
         * Each constant needs a matching case in setServiceURL, or setting it throws.
         */
        YITU_START_PAIR_VERIFICATION,
        YITU_PAIR_VERIFICATION,
        YITU_END_PAIR_VERIFICATION,
        YITU_UPLOAD_DATABASE_IMAGE,
        YITU_CHECK_DATABASE_IMAGE,
        YITU_USER_MARK_UPLOAD_SERVICE
    }

}
