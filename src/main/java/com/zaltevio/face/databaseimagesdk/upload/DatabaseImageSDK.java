package com.zaltevio.face.databaseimagesdk.upload;

import android.app.Activity;
import android.provider.Settings;

import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.utilities.utils.LogUtil;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * 用于上传客户的用户库图片的SDK.
 */


public class DatabaseImageSDK {
    /**
     * Both log settings are static in LogUtil, so this switch affects logging for the whole
     * process.
     */
    private static final String TAG = DatabaseImageSDK.class.getSimpleName();
    private Activity activity;
    private DatabaseImageUploaderIf uploader;

    /**
     * 构造函数
     *
     * @param activity android的activity对象
     */
    public DatabaseImageSDK(Activity activity) {
        this.activity = activity;
        // The uploader is bound to this device's ANDROID_ID, and every signed request carries it
        // as the device id.
        this.uploader =
                new DatabaseImageUploaderImpl(
                        Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * 向后台上传符合要求的用户头像信息.
     *
     * @param userInfo      用户信息
     * @param databaseImageType 头像所属用户库类型
     * @param imageData     用户头像图片
     * @return 0 when the server took the image, else its rtn (-1 for an unreadable answer)
     * @throws TimeoutException
     * @throws IOException
     */
    public int uploadDatabaseImage(UserInfo userInfo, Integer databaseImageType, byte[] imageData)
            throws TimeoutException, IOException {
        return uploader.UploadUserImage(userInfo,databaseImageType, imageData);
    }

    /**
     * 检查当前客户已上传的用户库头像类型.
     *
     * @param userInfo      用户信息
     * @throws TimeoutException
     * @throws IOException
     */
    public List<Integer> checkDatabaseImageStatus(UserInfo userInfo)
            throws TimeoutException, IOException {
        // An empty list can mean nothing is uploaded or that the server rejected the check.
        return uploader.GetUserDatabaseImageTypes(userInfo);
    }

    /**
     * 开启/关闭调试模式.
     *
     * @param isOpen true为开启调试模式, false为关闭调试模式.
     */
    public static void setDebugMode(boolean isOpen) {
        // Both branches leave ENABLE_LOG true. Only the minimum level differs: 0 when on, 3 when
        // off.
        if (isOpen) {
            LogUtil.MIN_LOG_LEVEL = 0;
            LogUtil.ENABLE_LOG = true;
            LogUtil.w(TAG, "注意: 调试模式已经打开. 请不要发布的APK中打开调试模式.\n " +
                    "算法处理的图片会被存储在手机的/sdcard/appdata/目录, 可以用" +
                    "`adb pull /sdcard/appdata/ appdata`第三方手机工具将数据复制到开发机上");
        } else {
            LogUtil.w(TAG, "注意: 调试模式已经关闭. ");
            LogUtil.ENABLE_LOG = true;
            LogUtil.MIN_LOG_LEVEL = 3;
        }
    }
}
