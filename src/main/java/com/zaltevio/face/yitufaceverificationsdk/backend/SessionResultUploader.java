/*
 * Sends the outcome of one verification session to a backend on a background thread.
 * uploadSessionResult reads the package name and starts a thread. That thread builds a JSON
 * payload holding access info, fixed app identity fields, per-action types and results, the
 * pair-verify outcome and, when enabled, Base64 images. It can also save the payload to external
 * storage, and then POSTs it through RequestWithSignatureHelper. The caller gets no result:
 * failures in any stage are only logged or swallowed, and the method returns as soon as the thread
 * starts.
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

public class SessionResultUploader {
    /**
     * Used both for the access id inside the payload and for signing the request.
     */
    private AccessInfo accessInfo;
    /**
     * Passed only to the signed request helper.
     */
    private String signatureKey;

    public SessionResultUploader(AccessInfo accessInfo, String signatureKey) {
        this.accessInfo = accessInfo;
        this.signatureKey = signatureKey;
    }

    public void uploadSessionResult(final Activity activity,
                                    final List<ActionResult> actionResults,
                                    final int pairVerifyResult,
                                    final float pairVerifySimilarity,
                                    final List<DetectionFrame> images,
                                    final UserInfo userInfo,
                                    final String sessionId) {
        try {
            // Read on the calling thread, so the background thread never touches the activity.
            final String packageName = activity.getPackageName();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject appParams;
                    try {
                        // Both lists are filled in the same loop, so index i of action_types
                        // matches index i of action_results.
                        List<Integer> actionTypes = new ArrayList<Integer>();
                        List<Integer> actionResultList = new ArrayList<Integer>();
                        for (ActionResult actionResult : actionResults) {
                            actionTypes.add(actionResult.actionType);
                            actionResultList.add(actionResult.actionResult);
                        }

                        JSONObject accessInfoInData = new JSONObject();
                        accessInfoInData.put("access_id",
                                accessInfo.getAccessId());
                        accessInfoInData.put("app_package_name", packageName);

                        JSONObject appData = new JSONObject();
                        appData.put("identifier", "com.example.faceverificationsdk");
                        appData.put("version_code", 43);
                        appData.put("version_name", "1.2.4");
                        appData.put("build_type", "release");
                        appData.put("flavor", "");
                        appData.put("session_id", sessionId);
                        // verify type 4 checks liveness only, without a user to compare
                        appData.put("user_id", ApplicationParameters.VERIFY_TYPE == 4 ?
                                "onlyliveness" : userInfo.getUserId());
                        appData.put("action_types", new JSONArray(actionTypes));
                        appData.put("action_results", new JSONArray(actionResultList));
                        appData.put("pair_verify_result", pairVerifyResult);
                        appData.put("pair_verify_similarity", pairVerifySimilarity);
                        JSONArray inActionImages = new JSONArray();
                        JSONArray frontViewImages = new JSONArray();
                        // When disabled, both image arrays are still sent, just empty.
                        if (ApplicationParameters.UPLOAD_CAPTURED_IMAGES) {
                            // Only the first frame with imageType 2 is sent as the front view. All
                            // imageType 1 frames are sent in list order.
                            for (DetectionFrame image : images) {
                                if (image.imageType == 2) {
                                    String base64EncodeFrontView = Base64.encodeToString(image.image,
                                            Base64.NO_WRAP);
                                    frontViewImages.put(base64EncodeFrontView);
                                    break;
                                }
                            }
                            for (DetectionFrame image : images) {
                                if (image.imageType == 1) {
                                    String base64EncodeInAction = Base64.encodeToString(image.image,
                                            Base64.NO_WRAP);
                                    inActionImages.put(base64EncodeInAction);
                                }
                            }
                        }
                        appData.put("front_view_images_contents", frontViewImages);
                        appData.put("in_action_images_contents", inActionImages);

                        appParams = new JSONObject();
                        appParams.put("topic", "liveness_detection");
                        appParams.put("app", appData);
                        appParams.put("access_info", accessInfoInData);

                        // The payload file name has a resolution of one second, so two saves
                        // within the same second overwrite one file. A failed save is logged and
                        // the upload still goes ahead.
                        if (ApplicationParameters.SAVE_IMAGE) {
                            try {
                                DateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
                                File outputFile = new File(FileUtil.EXTERNAL_STORAGE_DIRECTORY.getAbsolutePath() +
                                        "/appdata/verifier/" + formatter.format(new Date()) + "_result_upload.json");
                                FileOutputStream outputStream = new FileOutputStream(outputFile);
                                try {
                                    // getBytes uses the platform default charset.
                                    outputStream.write(appParams.toString().getBytes());
                                } finally {
                                    outputStream.close();
                                }
                            }
                            catch (Exception e) {
                                LogUtil.e("UserStatusUploader", "Failed to save final verification result", e);
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e("UserStatusUploader", "upload session result fail ", e);
                        // Returning here is required because appParams may be unassigned after a
                        // failed build.
                        return;
                    }
                    try {
                        URL requestUrl = new URL(ServiceURLs.getStatusUploadURL());
                        // The two 60000 arguments are passed straight through to the helper.
                        JSONObject result = RequestWithSignatureHelper.requestWithSignature(requestUrl,
                                "POST", accessInfo, signatureKey,
                                appParams, 60000, 60000);

                        // A non-zero rtn is only logged as a warning, and there is no retry.
                        if (result.getInt("rtn") != 0) {
                            LogUtil.w("UserStatusUploader", "upload log err " + result.getString("message"));
                        }
                    } catch (Exception e) {
                        LogUtil.e("UserStatusUploader", "upload session result fail ", e);
                    }
                }
            }).start();
        } catch (Exception e) {
        }
    }
}
