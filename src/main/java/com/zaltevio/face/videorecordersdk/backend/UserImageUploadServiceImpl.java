/*
 * Sends a user's image to the backend and asks for its upload status, both as signed POST requests
 * through RequestWithSignatureHelper.requestWithSignature. Each call uses timeouts 2000 and 15000
 * and the caller's device id. Each body carries user_id and access_id from the UserInfo, and URLs
 * are read from ServiceURLs at call time. A non-zero rtn is reported through the return value.
 * JSON or null-pointer failures during the request or parsing are rethrown as RuntimeException.
 */
package com.zaltevio.face.videorecordersdk.backend;

import android.util.Base64;

import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.videorecordersdk.config.BuildVariables;
import com.zaltevio.face.utilities.datatype.UserInfo;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserImageUploadServiceImpl implements UserImageUploadServiceIf {
    public UserImageUploadServiceImpl() {
    }

    private static final String TAG = UserImageUploadServiceImpl.class.getSimpleName();

    @Override
    public int UploadUserImage(UserInfo userInfo, String deviceId, int imageType, byte[] imageData)
            throws TimeoutException, IllegalArgumentException, IOException, JSONException {
        LogUtil.i(TAG, "call UploadUserImage...");
        String userId = userInfo.getUserId();

        // NO_WRAP keeps the Base64 text free of line breaks before it goes into the JSON string.
        String imageString = Base64.encodeToString(imageData, Base64.NO_WRAP);

        JSONObject jsonObj = new JSONObject();
        LogUtil.i(TAG, "image length: " + imageString.length());
        // A null access info or a JSON failure here becomes RuntimeException with an "SDK error"
        // prefix, before any network call.
        try {
            jsonObj.put("user_id", userId);
            jsonObj.put("access_id", userInfo.getAccessInfo().getAccessId());
            jsonObj.put("database_image_content", imageString);
            jsonObj.put("database_image_type", imageType);
        } catch (Exception ex) {
            throw new RuntimeException("SDK error: " + ex);
        }

        String exceptionInfo;

        try {
            URL url = new URL(ServiceURLs.getUserImageUploadServiceUrl());
            JSONObject responseJson = RequestWithSignatureHelper.requestWithSignature(url, "POST",
                    userInfo.getAccessInfo(), deviceId, jsonObj, 2000, 15000, null);

            // The server's rtn is passed through unchanged, so a response with rtn 7 returns 7 and
            // only rtn 0 means success; if message is absent, getString throws and the call ends
            // in RuntimeException instead.
            int rtn = responseJson.getInt("rtn");
            if (0 != rtn) {
                String message = responseJson.getString("message");

                return rtn;
            }

            LogUtil.d(TAG, "UploadUserImage succ");
            return 0;
        } catch (JSONException ex) {
            ex.printStackTrace();
            exceptionInfo = ex.toString();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            exceptionInfo = ex.toString();
        }

        throw new RuntimeException("Server response error" + exceptionInfo);
    }

    @Override
    public int CheckUserImageUploadResult(UserInfo userInfo, int imageType, String deviceId)
            throws TimeoutException, IllegalArgumentException, IOException {
        LogUtil.i(TAG, "call UploadUserImage... userId: " + userInfo.getUserId() +
                " imageType: " + imageType);
        String userId = userInfo.getUserId();

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("user_id", userId);
            jsonObj.put("access_id", userInfo.getAccessInfo().getAccessId());
            // Building the URL inside this try means an unset or malformed check URL is wrapped as
            // RuntimeException here, before the request.
            LogUtil.d(TAG, "url: " + new URL(ServiceURLs.getUserImageUploadCheckServiceURL()));
            LogUtil.d(TAG, "deviceId: " + deviceId);
        } catch (Exception ex) {
            throw new RuntimeException("SDK error: " + ex);
        }

        String exceptionInfo;

        try {
            URL url = new URL(ServiceURLs.getUserImageUploadCheckServiceURL());
            JSONObject responseObj = RequestWithSignatureHelper.requestWithSignature(url, "POST",
                    userInfo.getAccessInfo(), deviceId, jsonObj, 2000, 15000, null);

            int rtn = responseObj.getInt("rtn");
            // Any non-zero rtn collapses to -1, dropping the server code.
            if (0 != rtn) {
                String msg = responseObj.getString("message");

                return -1;
            }

            // DEMO builds only read user_exist: true gives 0, false gives -1, absent gives -3.
            if (BuildVariables.Version == BuildVariables.ReleaseVersion.DEMO) {
                if (responseObj.has("user_exist")) {
                    if (responseObj.getBoolean("user_exist")) {
                        return 0;
                    } else {
                        return -1;
                    }
                } else {
                    return -3;
                }
            } else {
                // Other builds return the status of the first database_image_list entry whose
                // database_image_type equals imageType. Example: entries {type 1, status 2} and
                // {type 2, status 0} with imageType 2 return 0. No match or an empty list returns
                // 3, and a missing list ends in RuntimeException.
                LogUtil.d(TAG, "user exists");
                LogUtil.e(TAG, "responseJson: " + responseObj);
                JSONArray databaseImages = responseObj.getJSONArray("database_image_list");

                for (int i = 0; i < databaseImages.length(); i++) {
                    JSONObject oneObj = databaseImages.getJSONObject(i);

                    if (imageType == oneObj.getInt("database_image_type")) {
                        LogUtil.d(TAG, "find specified status: " + oneObj);
                        return oneObj.getInt("status");
                    }
                }

                return 3;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            exceptionInfo = ex.toString();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            exceptionInfo = ex.toString();
        }

        throw new RuntimeException("Server response error: " + exceptionInfo);
    }
}
