/*
 * Asks the user service whether a user exists and has a database image, posting user_id and
 * access_id through RequestWithSignatureHelper. The URL, access info and device id are fixed at
 * construction. The response is mapped onto UserExistanceResult; socket timeouts reach the caller,
 * while other IO and JSON failures yield OTHER.
 */
package com.zaltevio.face.videorecordersdk.backend;

import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.videorecordersdk.datatype.AccessInfo;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UserServiceClientImpl implements UserExistanceIf {
    private URL mUserServiceURL;
    private AccessInfo mAccessInfo;
    private String mDeviceId;

    private static String TAG = "com.zaltevio.backend.user_service.client";

    /**
     * A malformed URL string fails here with MalformedURLException rather than at the first
     * lookup.
     */
    public UserServiceClientImpl(String userServiceURL, AccessInfo accessInfo, String deviceId)
            throws MalformedURLException {
        mUserServiceURL = new URL (userServiceURL);
        mAccessInfo = accessInfo;
        mDeviceId = deviceId;
    }

    @Override
    public UserExistanceResult exist(String userId) throws SocketTimeoutException{
        LogUtil.i(TAG, "call UserServiceClientImpl.exist...");
        UserExistanceResult result;

        // A null access info or null response is not caught below and propagates as
        // NullPointerException.
        try {
            JSONObject dataJson = new JSONObject();
            dataJson.put("user_id", userId);
            dataJson.put("access_id", mAccessInfo.getAccessId());

            JSONObject responseJson = RequestWithSignatureHelper.requestWithSignature(
                        mUserServiceURL, "POST", mAccessInfo, mDeviceId, dataJson, 2000, 2000, null);
            int rtn = responseJson.getInt("rtn");
            // Non-zero rtn gives OTHER; a missing message throws JSONException, which is caught
            // below and also gives OTHER.
            if (rtn != 0) {
                String message = responseJson.getString("message");

                return UserExistanceResult.OTHER;
            }

            // user_exist false gives NO_USER; true with has_database_image true gives OK, with it
            // false NO_DATABASE_IMAGE, and with it absent OTHER.
            if(responseJson.has("user_exist")) {
                result = UserExistanceResult.OK;

                if(responseJson.getBoolean("user_exist") == false) {
                    result = UserExistanceResult.NO_USER;
                } else {
                    if (responseJson.has("has_database_image") == true &&
                            responseJson.getBoolean("has_database_image") == true) {
                        result = UserExistanceResult.OK;
                    } else {
                        if (responseJson.has("has_database_image") == false) {
                            result = UserExistanceResult.OTHER;
                        } else {
                            result = UserExistanceResult.NO_DATABASE_IMAGE;
                        }
                    }
                }

                LogUtil.i(TAG, "call UserServiceClientImpl.exist finish");
                return result;
            }

            String message = responseJson.getString("message");

            return UserExistanceResult.OTHER;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
        }

        LogUtil.i(TAG, "call UserServiceClientImpl.exist finish");
        return UserExistanceResult.OTHER;
    }
}
