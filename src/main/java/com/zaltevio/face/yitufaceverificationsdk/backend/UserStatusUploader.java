/*
 * Builds a JSON report of one verification session and sends it to the status-upload service on a
 * new background thread, so the caller never waits. The report nests an app block under a topic:
 * session id, user id, action types and results, the pair-verify outcome and optional Base64
 * images. Next to it sit the access id and the package name. Inside the thread the steps run in
 * order: build the payload, optionally save a copy to external storage, then post it with a signed
 * request. A build failure stops both later steps, while a save failure does not stop the upload.
 */
package com.zaltevio.face.yitufaceverificationsdk.backend;

import android.app.Activity;
import android.util.Base64;

import com.zaltevio.face.utilities.backend.RequestWithSignatureHelper;
import com.zaltevio.face.utilities.backend.ServiceURLs;
import com.zaltevio.face.utilities.configs.ApplicationParameters;
import com.zaltevio.face.utilities.datatype.AccessInfo;
import com.zaltevio.face.utilities.datatype.ActionResult;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.utilities.utils.FileUtil;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.yitufaceverificationsdk.datatype.DetectionFrame;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserStatusUploader {

    /**
     * Credentials used both for the access_id field and for signing the upload request.
     */
    private AccessInfo mAccessInfo;
    private String mDeviceId;

    private static final String TAG = "UserStatusUploader";

    public UserStatusUploader(AccessInfo accessInfo, String deviceId) {
        this.mAccessInfo = accessInfo;
        this.mDeviceId = deviceId;
    }

    /**
     * Returns at once, and the outcome shows only in the log. The lists and userInfo are read
     * later by the thread, not copied here, so changes made to them after this call can show up in
     * the report.
     */
    public void sendSessionResultAsync(Activity activity, final List<ActionResult> mActionResults, final int pairVerifyResult,
                                       final float pairVerifySimilarity,
                                       final List<DetectionFrame> pairVerifyImgList,
                                       final UserInfo userInfo,
                                       final String SessionId) {
        try {
            // Read before the thread starts; a null activity throws here, and the outer catch
            // swallows it, so no report is sent.
            final String packageName = activity.getPackageName();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject accessInfoJson;
                    JSONObject userStatusJson;
                    JSONObject appInfoJson;
                    try {
                        List<Integer> actionTypeList = new ArrayList<>();
                        List<Integer> actionResultList = new ArrayList<>();
                        for (ActionResult actionResult : mActionResults) {
                            actionTypeList.add(actionResult.actionType);
                            actionResultList.add(actionResult.actionResult);
                        }

                        appInfoJson = new JSONObject();
                        // The app identity fields are fixed strings and numbers, not read from the
                        // package at run time.
                        appInfoJson.put("identifier", "com.zaltevio.face.yitufaceverificationsdk");
                        appInfoJson.put("version_code", 43);
                        appInfoJson.put("version_name", "1.2.4");
                        appInfoJson.put("build_type", "release");
                        appInfoJson.put("flavor", "");

                        // For user_id, when VERIFY_TYPE equals 4 the fixed value is used and
                        // userInfo is never dereferenced, so userInfo may be null in that case.
                        appInfoJson.put("session_id", SessionId);
                        // 用户
                        appInfoJson.put("user_id", ApplicationParameters.VERIFY_TYPE == 4 ? "onlyliveness" : userInfo.getUserId());
                        // 视频序列
                        appInfoJson.put("action_types", new JSONArray(actionTypeList));
                        // Both arrays are filled from mActionResults in one pass, so index i of
                        // action_types pairs with index i of action_results.
                        appInfoJson.put("action_results", new JSONArray(actionResultList));
                        // 对比结果
                        appInfoJson.put("pair_verify_result", pairVerifyResult);
                        appInfoJson.put("pair_verify_similarity", pairVerifySimilarity);

                        JSONArray frontViewImages = new JSONArray();
                        JSONArray inActionImages = new JSONArray();
                        // With uploads off, both image arrays stay empty, but their keys are still
                        // sent. With uploads on, only the first frame of type 2 is taken, plus
                        // every frame of type 1. Example: frame types [1, 2, 1, 2] give one
                        // front-view image (the second frame) and two in-action images.
                        if (ApplicationParameters.UPLOAD_CAPTURED_IMAGES) {
                            // image type 2: front view, only the first one is sent
                            for (DetectionFrame frame : pairVerifyImgList) {
                                if (frame.imageType == 2) {
                                    // NO_WRAP keeps each Base64 string free of line breaks.
                                    frontViewImages.put(Base64.encodeToString(frame.image, Base64.NO_WRAP));
                                    break;
                                }
                            }
                            // image type 1: in action
                            for (DetectionFrame frame : pairVerifyImgList) {
                                if (frame.imageType == 1) {
                                    inActionImages.put(Base64.encodeToString(frame.image, Base64.NO_WRAP));
                                }
                            }
                        }
                        // 抓拍图片
                        appInfoJson.put("front_view_images_contents", frontViewImages);
                        appInfoJson.put("in_action_images_contents", inActionImages);

                        userStatusJson = new JSONObject();
                        userStatusJson.put("topic", "liveness_detection");
                        userStatusJson.put("app", appInfoJson);

                        accessInfoJson = new JSONObject();
                        accessInfoJson.put("access_id", mAccessInfo.getAccessId());
                        accessInfoJson.put("app_package_name", packageName);
                        userStatusJson.put("access_info", accessInfoJson);
                    } catch (Exception e) {
                        // Any failure while building the payload, such as a null list, ends the
                        // thread here, so nothing is saved or uploaded.
                        LogUtil.e(TAG, "upload session result fail ", e);
                        return;
                    }

                    try {
                        // Debug copy named by the local time in yyyyMMdd_HHmmss form. If the
                        // appdata/verifier folder does not exist, the stream constructor throws
                        // and the error is only logged. getBytes encodes with the platform default
                        // charset.
                        if (ApplicationParameters.SAVE_IMAGE) {
                            DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                            File userImgJsonFile = new File(FileUtil.EXTERNAL_STORAGE_DIRECTORY.getAbsolutePath() +
                                    "/appdata/verifier/" + dateFormat.format(new Date()) + "_result_upload.json");
                            FileOutputStream userImgJsonOutputStream = new FileOutputStream(userImgJsonFile);
                            try {
                                userImgJsonOutputStream.write(userStatusJson.toString().getBytes());
                            } finally {
                                userImgJsonOutputStream.close();
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "Failed to save final verification result", e);
                    }

                    try {
                        // Signed POST with two timeout values of 60 * 1000 = 60000. A response
                        // whose rtn is not 0 is logged as a warning with its message, and nothing
                        // is retried.
                        JSONObject result = RequestWithSignatureHelper.requestWithSignature(
                                new URL(ServiceURLs.getStatusUploadURL()), "POST", mAccessInfo, mDeviceId, userStatusJson, 60 * 1000, 60 * 1000);
                        int resultCode = result.getInt("rtn");
                        if (resultCode != 0) {
                            LogUtil.w(TAG, "upload log err " + result.getString("message"));
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "upload session result fail ", e);
                    }
                }
            }).start();
        } catch (Exception ignore){
            // do nothing
        }
    }

}
