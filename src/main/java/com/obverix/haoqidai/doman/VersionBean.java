package com.obverix.haoqidai.doman;

/**
 * 版本检查结果
 */
public class VersionBean {
    String marketVersion;
    String updateType;
    String updateLog;
    String maintainLog;
    String downloadUrl;
    String fileHash;
    String fileSize;

    public String getMarketVersion() {
        return marketVersion;
    }

    public String getUpdateType() {
        return updateType;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public String getMaintainLog() {
        return maintainLog;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileHash() {
        return fileHash;
    }

    public String getFileSize() {
        return fileSize;
    }
}
