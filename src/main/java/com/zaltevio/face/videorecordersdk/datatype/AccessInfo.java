/*
 * Holds an access id and key pair and converts it to and from a JSON object with the keys
 * access_id and access_key. The two-argument constructor rejects null or empty values. The
 * no-argument constructor and the setters accept anything, and fromJsonString builds through those
 * setters. The non-empty check therefore holds only for objects made with the two-argument
 * constructor.
 */
package com.zaltevio.face.videorecordersdk.datatype;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessInfo {
    private static final String TAG = "AccessInfo";
    public static final String BUNDLE_KEY = "ACCESS_INFO";


    private String mAccessId;
    private String mAccessKey;

    public AccessInfo() {

    }

    public AccessInfo(String accessId, String accessKey) throws IllegalArgumentException {
        if (accessId == null || accessId.isEmpty()) {
            throw new IllegalArgumentException("invalid accessId");
        }

        if (accessKey == null || accessKey.isEmpty()) {
            throw new IllegalArgumentException("invalid accessKey");
        }

        mAccessId = accessId;
        mAccessKey = accessKey;

    }

    /**
     * Reads through the getters, so a null accessInfo fails before any JSON is built; the output
     * parses back with fromJsonString.
     */
    public static String toJsonString(AccessInfo accessInfo) throws JSONException {
        JSONObject accessJsonObject = new JSONObject();
        accessJsonObject.put("access_id", accessInfo.getAccessId());
        accessJsonObject.put("access_key", accessInfo.getAccessKey());
        return accessJsonObject.toString();
    }

    public static AccessInfo fromJsonString(String jsonString) throws JSONException {
        JSONObject accessInfoJsonObject = new JSONObject(jsonString);
        AccessInfo accessInfo = new AccessInfo();
        // getString throws JSONException when either key is absent, so partial JSON yields no
        // object.
        accessInfo.setAccessId(accessInfoJsonObject.getString("access_id"));
        accessInfo.setAccessKey(accessInfoJsonObject.getString("access_key"));
        return accessInfo;
    }

    @Override
    public String toString() {
        return "AccessId: " + mAccessId + ", AccessKey: "+mAccessKey;
    }

    public String getAccessId() {
        return mAccessId;
    }

    public void setAccessId(String mAccessId) {
        this.mAccessId = mAccessId;
    }

    public String getAccessKey() {
        return mAccessKey;
    }

    public void setAccessKey(String mAccessKey) {
        this.mAccessKey = mAccessKey;
    }
}
