/*
 * Declares image registration for a user: uploading an image of a given type with its bytes and
 * getting a status back, an overload without the bytes that returns an int, and checking the
 * status of earlier uploads of a type.
 */
package com.zaltevio.face.videorecordersdk.backend;

import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.videorecordersdk.datatype.UserRegisterImageType;
import com.zaltevio.face.videorecordersdk.datatype.UserRegistractionStatus;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public interface RegisterImageIf {


    UserRegistractionStatus UploadUserImage(UserInfo userInfo, UserRegisterImageType userUploadImageType,
                                            byte[] imageContent) throws TimeoutException, IOException, RuntimeException;

    int UploadUserImage(UserInfo userInfo, UserRegisterImageType userUploadImageType) throws IOException, TimeoutException, IllegalArgumentException;


    UserRegistractionStatus CheckUserImageUploadResult(UserInfo userInfo, UserRegisterImageType userUploadImageType) throws TimeoutException, IOException, RuntimeException;

}
