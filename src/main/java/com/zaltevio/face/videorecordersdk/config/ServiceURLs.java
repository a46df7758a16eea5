/*
 * Returns fixed strings for a usage-log endpoint and for a monitor host and port, the port given
 * as a String rather than an int.
 */
package com.zaltevio.face.videorecordersdk.config;

public class ServiceURLs {
    public static String getUsageURL() {
        return "http://192.168.0.168:21190/face/v1/service/mobile_usage_log";
    }

    public static String getMonitorIp() {
        return "192.168.0.168";
    }

    public static String getMonitorPort() {
        return "8086";
    }
}
