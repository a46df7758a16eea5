/*
 * Registers user images through an upload service. Each call converts the image type enum to a
 * numeric id from 1 to 8, passes it with the user info and the device id given at construction,
 * and maps the integer the service returns to a registration status or an exception. An upload
 * returns a status only on code 0. A status check maps six known codes and throws for every other
 * one.
 */
package com.zaltevio.face.videorecordersdk.backend;

import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.videorecordersdk.datatype.UserRegisterImageType;
import com.zaltevio.face.videorecordersdk.datatype.UserRegistractionStatus;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

public class RegisterImageImpl  implements  RegisterImageIf {
    private static String TAG = RegisterImageImpl.class.getSimpleName();
    /**
     * Each instance builds its own upload service, and all requests below go through it.
     */
    private UserImageUploadServiceIf mUserUploadService = new UserImageUploadServiceImpl();
    private String mDeviceId;
    public RegisterImageImpl(String deviceId){
        this.mDeviceId = deviceId;
    }

    public UserRegistractionStatus UploadUserImage(UserInfo userInfo,
                                                   UserRegisterImageType userUploadImageType,
                                                   byte[] imageContent) throws TimeoutException, IOException, RuntimeException{
        // Nulls are rejected before any request. A null image type is not checked here; it fails
        // with NullPointerException in the switch of UserImageType2TypeId.
        if(userInfo == null || imageContent == null){
            throw new IllegalArgumentException("Argument is null");
        }

        int imageTypeId;

        imageTypeId = UserImageType2TypeId(userUploadImageType);

        int rtn ;

        // Only JSONException is converted here, to RuntimeException; TimeoutException and
        // IOException from the service reach the caller unchanged.
        try {
            rtn = mUserUploadService.UploadUserImage(userInfo, mDeviceId, imageTypeId, imageContent);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException("SDK错误");
        }

        // Only 0 counts as success. -105, -619 and -6008 each throw IllegalArgumentException with
        // its own message, and any other code, such as -1, throws RuntimeException.
        switch (rtn){
            case 0:
                return UserRegistractionStatus.注册成功;
            case -105:
                throw new IllegalArgumentException("无法解析图片内容");
            case -619:
                throw new IllegalArgumentException("照片太大");
            case -6008:
                throw new IllegalArgumentException("照片质量不合格");
            default:
                throw new RuntimeException("SDK错误");
        }
    }

    public int UploadUserImage(UserInfo userInfo, UserRegisterImageType userUploadImageType)
            throws IOException, TimeoutException, IllegalArgumentException {
        throw new RuntimeException("Not implemented now");
    }

    // After invoke UserImagwUpload API multiple times
    //Upload image result can query by this API
    @Override
    public UserRegistractionStatus CheckUserImageUploadResult(UserInfo userInfo,
                                                              UserRegisterImageType userUploadImageType)
            throws TimeoutException, IOException, RuntimeException{
        if(userInfo == null){
            throw new IllegalArgumentException("Argument userInfo is null");
        }

        int imageTypeId = UserImageType2TypeId(userUploadImageType);
        // Starts at -2, which no case matches. When a JSONException is only logged below, the
        // switch falls to default and throws RuntimeException.
        int ret = -2;
        try {
            ret = mUserUploadService.CheckUserImageUploadResult(userInfo, imageTypeId, mDeviceId);
            LogUtil.d(TAG, "Get user upload result: " + ret);
        } catch (TimeoutException e) {
            LogUtil.e(TAG, "TimeoutException", e);
            throw e;
        } catch (IOException e) {
            LogUtil.e(TAG, "IOException", e);
            throw e;
        } catch (JSONException e) {
            LogUtil.e(TAG, "JSONException", e);
        }

        // -3 throws, while -1, 0, 1, 2 and 3 each return a status. For example, a reply of 1
        // returns 正在注册, while 4 throws RuntimeException.
        switch (ret){
            case -3:
                throw new RuntimeException("Server error");
            case -1:
                return UserRegistractionStatus.用户未注册;
            case 0:
                return UserRegistractionStatus.注册成功;
            case 2:
                return UserRegistractionStatus.注册失败;
            case 1:
                return UserRegistractionStatus.正在注册;
            case 3:
                return UserRegistractionStatus.未注册指定图片类型;
            default:
                throw new RuntimeException("SDK error");
        }

    }


    /**
     * Maps the eight accepted constants to ids 1 through 8 in the order listed; for example, 芯片照
     * gives 4. Any other constant throws IllegalArgumentException, so the id sent to the service
     * is between 1 and 8.
     */
    private int UserImageType2TypeId(UserRegisterImageType userUploadImageType){
        int imageTypeId ;
        switch (userUploadImageType){
            case 证件照:
                imageTypeId = 1;
                break;
            case 证件照翻拍:
                imageTypeId = 2;
                break;
            case 类证件照:
                imageTypeId = 3;
                break;
            case 芯片照:
                imageTypeId = 4;
                break;
            case 金融行业带水印的证件照_小:
                imageTypeId = 5;
                break;
            case 金融行业带水印的证件照_中:
                imageTypeId = 6;
                break;
            case 公安行业带水印的证件照_小:
                imageTypeId = 7;
                break;
            case 公安行业带水印的证件照_中:
                imageTypeId = 8;
                break;
            default:
                throw new IllegalArgumentException("Invalid userUploadImageType");
        }
        return imageTypeId;
    }

}
