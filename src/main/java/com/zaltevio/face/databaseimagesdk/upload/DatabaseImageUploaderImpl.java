/*
 * Sends a user's database image and asks which image types the server already holds, each as a
 * signed POST built from the UserInfo's user id and access info plus the device id given at
 * construction. Both methods build a JSON body, call
 * RequestWithSignatureHelper.requestWithSignature and read the integer "rtn" field, where 0 means
 * success. Network and timeout errors reach the caller, while a malformed JSON answer is turned
 * into a return value.
 */
package com.zaltevio.face.databaseimagesdk.upload;

import android.util.Base64;

import com.zaltevio.face.utilities.backend.RequestWithSignatureHelper;
import com.zaltevio.face.utilities.backend.ServiceURLs;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.utilities.utils.LogUtil;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseImageUploaderImpl implements DatabaseImageUploaderIf {
  private static String TAG = DatabaseImageUploaderImpl.class.getSimpleName();

  /**
   * Passed to every signed request; DatabaseImageSDK fills it from the Android ANDROID_ID secure
   * setting.
   */
  private String deviceId;

  public DatabaseImageUploaderImpl(String deviceId) {
    this.deviceId = deviceId;
  }

  @Override
  public int UploadUserImage(UserInfo userInfo,int databaseImageType,byte[] imageData) throws TimeoutException, IOException {
    String userId = userInfo.getUserId();
    // NO_WRAP keeps the Base64 text on a single line, so the JSON string carries no line breaks.
    String databaseImageContent = Base64.encodeToString(imageData, Base64.NO_WRAP);
    JSONObject jsonUserImage = new JSONObject();
    try {
      jsonUserImage.put("user_id", userId);
      jsonUserImage.put("access_id", userInfo.getAccessInfo().getAccessId());
      jsonUserImage.put("database_image_content", databaseImageContent);
      jsonUserImage.put("database_image_type",databaseImageType);

      JSONObject rs =
              RequestWithSignatureHelper.requestWithSignature(
                      new URL(ServiceURLs.getUserImageUploadServiceUrl()),
                      "POST",
                      userInfo.getAccessInfo(),
                      deviceId,
                      jsonUserImage,2000,15000);
      // A missing or non-integer rtn throws JSONException and falls into the catch below, giving
      // -1; otherwise the server's code comes back unchanged, e.g. rtn 3 returns 3 and rtn 0
      // returns 0.
      int rtn = rs.getInt("rtn");
      if (rtn != 0) {
        return rtn;
      }
      return 0;
    }catch (JSONException e) {
      LogUtil.e(TAG,
              "[END] UploadUserImage invalid server response",
              e);
      return -1;
    }
  }

  @Override
  public List<Integer> GetUserDatabaseImageTypes(UserInfo userInfo)throws TimeoutException, IOException{
    String userId = userInfo.getUserId();
    JSONObject jsonUserImage = new JSONObject();
    // Returned on every path that does not throw, so the caller never gets null: it stays empty
    // when the request body cannot be built or rtn is nonzero.
    List<Integer> userImageTypes = new ArrayList<Integer>();
    try {
      jsonUserImage.put("user_id", userId);
      jsonUserImage.put("access_id", userInfo.getAccessInfo().getAccessId());
    } catch (Exception e) {
      LogUtil.e(TAG, "json error ", e);
      return userImageTypes;
    }
    try {
      JSONObject rs =
              RequestWithSignatureHelper.requestWithSignature(
                      new URL(ServiceURLs.getUserImageUploadCheckServiceURL()),
                      "POST",
                      userInfo.getAccessInfo(),
                      deviceId,
                      jsonUserImage,2000,15000);

      int rtn = rs.getInt("rtn");
      if (rtn != 0) {
        return userImageTypes;
      }
      // Each element must be an object with an integer database_image_type; types are added in
      // server order with duplicates kept, e.g.
      // [{"database_image_type":1},{"database_image_type":3}] yields [1, 3].
      JSONArray databaseImageList = rs.getJSONArray(("database_image_list"));
      for(int imageIndex = 0;imageIndex<databaseImageList.length();imageIndex++){
        JSONObject imageRecord = databaseImageList.getJSONObject(imageIndex);
        int databaseImageType = imageRecord.getInt("database_image_type");
        userImageTypes.add(databaseImageType);
      }

      return userImageTypes;
    } catch (JSONException e) {
      // malformed response: return the types read so far
      LogUtil.e(TAG,
              "[END] GetUserDatabaseImageTypes invalid server response",
              e);
    }
    return userImageTypes;
  }
}
