/*
 * Fixes build-time choices as enum constants (SDK type, URL form, pair verification switch,
 * release version) and picks the service host from a candidate array. ServiceAddress is the only
 * non-final field, so it is the one value here that code can reassign at runtime.
 */
package com.zaltevio.face.videorecordersdk.config;

public class BuildVariables {
    public enum SDKType {
        MOCK,
        REAL,
        TEST,
    }

    public enum URLType {
        WITH_PORT,
        WITHOUT_PORT
    };

    public enum PairVerificationType {
        PAIR_VERIFICATION_ENABLED,
        PAIR_VERIFICATION_DISABLED
    }

    public enum ReleaseVersion {
        TEST,
        DEMO
    }

    public static final String OfflineServerAddress = "192.168.0.168";
    public static final String OnlineServerAddress1 = "203.0.113.5";
    public static final String OnlineServerAddress2 = "www.staging.example";
    public static final SDKType RELEASE_TYPE = SDKType.TEST;
    public static final URLType URL_TYPE  = URLType.WITHOUT_PORT;
    public static final String AudioFilePath = "/sdcard/appdata/audio/";
    public static final String AudioFileName = "rec.mp3";
    public static final PairVerificationType EnablePairVerification =
            PairVerificationType.PAIR_VERIFICATION_ENABLED;
    public static final ReleaseVersion Version = ReleaseVersion.DEMO;
    public static final String UIDesignVersion = "0.3";
    public static final String getOSSURLPrefix() {
        return "http://pairverification.oss-cn-qingdao.aliyuncs.com/";
    }
    /**
     * Order matters, because ServiceAddress below selects by index: inserting or reordering
     * entries changes the default host.
     */
    public static final String ServiceAddressCandidates[] = {
        OnlineServerAddress1,
        OnlineServerAddress2,
        OfflineServerAddress,
    };

    /**
     * Index 1 selects OnlineServerAddress2 unless reassigned.
     */
    public static String ServiceAddress = ServiceAddressCandidates[1];
}
