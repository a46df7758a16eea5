/*
 * Declares the two calls of the user image service: uploading an image of a given type for a user,
 * and querying that upload's status, both returning integer codes.
 */
package com.zaltevio.face.videorecordersdk.backend;

import com.zaltevio.face.utilities.datatype.UserInfo;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

public interface UserImageUploadServiceIf {
    int CheckUserImageUploadResult(UserInfo userInfo, int imageType, String deviceId)
            throws TimeoutException, IllegalArgumentException, IOException, JSONException;

    int UploadUserImage(UserInfo userInfo, String deviceId, int imageType, byte[] imageData)
            throws TimeoutException, IllegalArgumentException, IOException, JSONException;
}
