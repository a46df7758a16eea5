package com.zaltevio.face.videorecordersdk;

import android.app.Activity;
import android.provider.Settings;

import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.videorecordersdk.backend.RegisterImageIf;
import com.zaltevio.face.videorecordersdk.backend.RegisterImageImpl;
import com.zaltevio.face.videorecordersdk.datatype.UserInfo;
import com.zaltevio.face.videorecordersdk.datatype.UserRegisterImageType;
import com.zaltevio.face.videorecordersdk.datatype.UserRegistractionStatus;
import com.zaltevio.face.videorecordersdk.fragment.UserRegistrationCameraFragment;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * YituRegisterImageSDK can be used to register users' images, either by
 * uploading image content or by taking it with a camera fragment.
 */
public class YituRegisterImageSDK {

    private final static String TAG = YituRegisterImageSDK.class.getSimpleName();
    private RegisterImageIf mRegisterImageImpl;

    private Activity mActivity;

    private String mDeviceId;

    /**
     * Builds the default backend from ANDROID_ID. The delegated constructor reads ANDROID_ID again
     * to set mDeviceId.
     */
    public YituRegisterImageSDK(Activity activity) {
        this(activity, new RegisterImageImpl(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)));
    }

    /**
     * Every registration and check call below goes to the given RegisterImageIf.
     */
    public YituRegisterImageSDK(Activity activity, RegisterImageIf registerImageImpl) {
        mActivity = activity;
        mDeviceId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        mRegisterImageImpl = registerImageImpl;
    }

    /**
     * Register an image of user, synchronized method
     *
     * @param userInfo        information of user
     * @param imageType       detail image type
     * @param imageContent    image content
     * @return registration status
     * @throws TimeoutException        call server api timeout
     * @throws IOException             unknown network error while contacting the server
     * @throws RuntimeException        runtime error, maybe system related
     */
    public UserRegistractionStatus registerImage(UserInfo userInfo,
                                            UserRegisterImageType imageType,
                                            byte[] imageContent) throws TimeoutException, IOException, RuntimeException {
        // Only the four watermarked ID photo types can be uploaded as bytes. Any other type throws
        // IllegalArgumentException, including 证件照翻拍, which has to go through the camera overload.
        switch (imageType) {
            case 金融行业带水印的证件照_小:
            case 金融行业带水印的证件照_中:
            case 公安行业带水印的证件照_小:
            case 公安行业带水印的证件照_中:
                // Only null is rejected. An empty array is passed on to the backend as it is.
                if (imageContent == null) {
                    throw new IllegalArgumentException("Can not support empty imageContent with: " + imageType);
                } else {
                    return mRegisterImageImpl.UploadUserImage(userInfo, imageType, imageContent);
                }
            default:
                // IllegalArgumentException is a RuntimeException, so callers that catch
                // RuntimeException also catch this one.
                throw new IllegalArgumentException("Not implemented imageType: " + imageType);
        }
    }

    // only 证件照翻拍 is supported; the image is taken by the returned camera fragment
    public UserRegistrationCameraFragment registerImage(UserInfo userInfo,
                                            UserRegisterImageType imageType,
                                            UserImageRegistrationHandlerIf userImageRegistrationHandler) {
        // Other types throw a plain RuntimeException here, not the IllegalArgumentException thrown
        // by the byte overload.
        if (imageType == UserRegisterImageType.证件照翻拍) {
            return UserRegistrationCameraFragment.newInstance(mActivity, userInfo, mDeviceId, imageType,
                    userImageRegistrationHandler, mRegisterImageImpl);
        } else {
            throw new RuntimeException("Not implemented for image type: " + imageType);
        }
    }

    /**
     * Check upload result. The caller needs to judge if needs to call again depend on status.
     * This is a synchronized method.
     *
     * @param userInfo         information of user
     * @param imageType        userImageType
     * @return                 UserRegistractionStatus  registration status
     * @throws TimeoutException        call server api timeout
     * @throws IOException             unknown network error while contacting the server
     * @throws RuntimeException        runtime error, maybe system related
     */
    public UserRegistractionStatus checkUserImageUploadResult(UserInfo userInfo,
                                                              UserRegisterImageType imageType) throws IllegalArgumentException, TimeoutException, IOException, RuntimeException{
        // userInfo must not be null. getUserId is called before the backend, so a null here throws
        // NullPointerException.
        LogUtil.d(TAG, "userId: " + userInfo.getUserId() + " userImageType: " + imageType);
        // Makes a single check with no retry or wait here. Polling again is left to the caller.
        UserRegistractionStatus userRegistractionStatus = mRegisterImageImpl.CheckUserImageUploadResult(
                userInfo, imageType);
        LogUtil.d(TAG, "user registraction status: " + userRegistractionStatus);
        return userRegistractionStatus;
    }
}
