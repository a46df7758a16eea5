/*
 * Keeps the usage-mark service URL, parsed at construction, and connection and upload timeouts
 * that start at 3000 each until setTimeout replaces them.
 */
package com.zaltevio.face.videorecordersdk.backend;

import com.zaltevio.face.videorecordersdk.UserUsageMarkUploaderIf;
import com.zaltevio.face.videorecordersdk.datatype.AccessInfo;
import com.zaltevio.face.videorecordersdk.datatype.UserUsageMarkType;

import java.net.MalformedURLException;
import java.net.URL;

public class UserUsageMarkUploaderImpl implements UserUsageMarkUploaderIf {
    /**
     * Package-private, so only code in this package can create it; a malformed URL throws
     * MalformedURLException here.
     */
    UserUsageMarkUploaderImpl(String userServiceURL) throws MalformedURLException {
        mServiceURL = new URL(userServiceURL);
    }

    private URL mServiceURL;

    private long mConnectionTimeout = 3000;

    private long mUploadTimeout = 3000;

    @Override
    public void setTimeout(long connectionTimeout, long uploadTimeout) {
        mConnectionTimeout = connectionTimeout;

        mUploadTimeout = uploadTimeout;
    }

    @Override
    public void upload(AccessInfo accessInfo, String datetime, String token,
                       UserUsageMarkType userUsageMarkType, byte[] userUsageMarkContent) {

    }
}
