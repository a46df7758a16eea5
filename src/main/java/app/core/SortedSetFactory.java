/*
 * Produces an empty TreeSet for SortedSet types, and holds the launch and return steps of the card
 * and face scanning flow. startIdScan opens a scanning activity for the chosen ScanType with
 * request code 2, passing a cache image path and the name of the activity that should receive the
 * result. returnScanResult later sends the image path, parsed card data and scan type to that
 * named activity when it resolves to an Activity class, or else back to the caller through
 * setResult.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.obverix.haoqidai.doman.IDCardInfo;
import com.sensetime.idcard.IDCardRecognizer;

import java.io.Serializable;
import java.util.SortedSet;
import java.util.TreeSet;

public final class SortedSetFactory<T> implements ObjectConstructor<SortedSet<T>> {
    private InstanceFactory factory;

    SortedSetFactory(InstanceFactory instanceFactory) {
        this.factory = instanceFactory;
    }

    @Override
    public final SortedSet<T> construct() {
        return new TreeSet<T>();
    }

    public SortedSetFactory() {}

    @SuppressWarnings("static-access")
    public static void startIdScan(AppActivity activity, ScanType scanType, String resultActivity) {
        // One cache path is shared by every scan type and handed to the scanning activity as
        // image_path.
        String imagePath = CryptoUtil.getCacheFilePath();
        // A scan type that matches no case starts nothing.
        switch (scanType) {
            // The front and back ID cases differ only in the recognition mode and the flag value
            // given to the recognizer.
            case SCAN_TYPE_ID_FRONT: {
                Intent mIntent2 = new Intent(activity, IdCardScanActivity.class);
                mIntent2.putExtra("scan_type", scanType.getValue());
                mIntent2.putExtra("image_path", imagePath);
                mIntent2.putExtra("result_activity", resultActivity);
                mIntent2.putExtra("com.sensetime.idcard.recognizeMode", IDCardRecognizer.Mode.FRONT);// 扫描身份证正面
                int flag2 = 33;
                mIntent2.putExtra("com.sensetime.idcard.recognizeFlag", flag2);
                activity.startActivityForResult(mIntent2, 2);

                break;
            }
            case SCAN_TYPE_ID_BACK: {
                Intent mIntent3 = new Intent(activity, IdCardScanActivity.class);
                mIntent3.putExtra("scan_type", scanType.getValue());
                mIntent3.putExtra("image_path", imagePath);
                mIntent3.putExtra("result_activity", resultActivity);
                mIntent3.putExtra("com.sensetime.idcard.recognizeMode", IDCardRecognizer.Mode.BACK);// 扫描身份证背面
                int flag3 = 192;
                mIntent3.putExtra("com.sensetime.idcard.recognizeFlag", flag3);
                activity.startActivityForResult(mIntent3, 2);
                break;
            }
            // The liveness scan gets no scan_type extra, unlike the other cases.
            case SCAN_TYPE_DIY: {
                Intent mIntent6 = new Intent(activity, LivenessScanActivity.class);
                mIntent6.putExtra("image_path", imagePath);
                mIntent6.putExtra("result_activity", resultActivity);
                activity.startActivityForResult(mIntent6, 2);
                break;
            }
            // The boolean extra asks the bank card scanner to produce an image file.
            case SCAN_TYPE_BANK: {
                Intent mintent = new Intent(activity, ScanBankCardActivity.class);
                mintent.putExtra("image_path", imagePath);
                mintent.putExtra("com.sensetime.card.image", true);// 是否生成图片
                mintent.putExtra("scan_type", scanType.getValue());
                mintent.putExtra("result_activity", resultActivity);
                activity.startActivityForResult(mintent, 2);
                break;
            }
        }
    }

    // 判断给定的类名是否是 activity
    private static boolean isActivityClass(String resultActivity) {
        boolean isActivity = false;
        try {
            if (!TextUtils.isEmpty(resultActivity)) {
                Class<?> activityClass = null;
                // Class.forName loads by fully qualified name; an unknown name throws and the
                // catch turns that into false, and a class that is not an Activity also yields
                // false.
                activityClass = resultActivity != null ? Class.forName(resultActivity) : null;
                if (activityClass != null && Activity.class.isAssignableFrom(activityClass)) {
                    isActivity = true;
                }
            }
        } catch (Exception e) {
            isActivity = false;
        }
        return isActivity;
    }

    public static void returnScanResult(Activity activity, int scanType, String imagePath,
            IDCardInfo idCardInfo, String resultActivity) {
        // Optional extras are added only when present, so a receiver must allow image_path and the
        // card bean to be missing.
        Intent _data = new Intent();
        if (imagePath != null) {
            _data.putExtra("image_path", imagePath);
        }
        if (idCardInfo != null) {
            // The cast needs the IDCardInfo instance to be Serializable at runtime, otherwise a
            // ClassCastException is thrown here.
            _data.putExtra("reuslt_Serializable_bean", (Serializable) idCardInfo);
        }
        _data.putExtra("scan_type", scanType);
        // When resultActivity names an Activity, that activity is started with the data and no
        // result is set; otherwise the data becomes the OK result for the activity that started
        // this one. Both paths carry the same result_status value.
        if (isActivityClass(resultActivity)) {
            _data.setClassName(activity, resultActivity);
            _data.putExtra("result_status", 11);
            activity.startActivity(_data);
        } else {
            _data.putExtra("result_status", 11);
            activity.setResult(Activity.RESULT_OK, _data);
        }
    }
}
