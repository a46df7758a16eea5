/*
 * Runs a camera screen that captures one photo of an identity document, checks it locally for a
 * usable face, and hands the JPEG to an upload interface on background threads. The intended order
 * is newInstance, then onCreate, which starts the orientation listener, then onCreateView, which
 * inflates the layout, configures the PhotoModule and shows the capture page, then onResume, which
 * resumes the module. The shutter callback goes to onPictureTaken. It normalises the picture using
 * the latest orientation reading, detects a face, and reports success or a failure code to the
 * registration handler. The callbacks arrive on worker threads, not on the UI thread.
 */
package com.zaltevio.face.videorecordersdk.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevio.camerasdk.CameraManager;
import com.zaltevio.camerasdk.PhotoModule;
import com.zaltevio.camerasdk.ui.CameraRootView;
import com.zaltevio.face.utilities.algorithms.DetectedRect;
import com.zaltevio.face.utilities.algorithms.FaceDetectionUtil;
import com.zaltevio.face.utilities.ui_utility.DisplayUtil;
import com.zaltevio.face.utilities.ui_utility.ResourseGetter;
import com.zaltevio.face.utilities.utils.ImageUtil;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.videorecordersdk.UserImageRegistrationHandlerIf;
import com.zaltevio.face.videorecordersdk.backend.RegisterImageIf;
import com.zaltevio.face.videorecordersdk.datatype.UserInfo;
import com.zaltevio.face.videorecordersdk.datatype.UserRegisterImageType;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class UserRegistrationCameraFragment extends Fragment implements CameraManager.CameraPictureCallback, View.OnTouchListener {

    public final static String TAG = UserRegistrationCameraFragment.class.getSimpleName();
    private UserInfo mUserInfo;
    private UserRegisterImageType mImageType;
    private UserImageRegistrationHandlerIf mUserImageRegisterationHandler;
    /**
     * Its UploadUserImage outcome decides the code passed to the handler: a normal return means
     * success, an exception means a failure code.
     */
    private RegisterImageIf mRegisterImageUploader;

    private RelativeLayout mCaptureLayout;

    private RelativeLayout mIDCardImagePreviewLayout;

    private Activity mActivity;
    private String mPackageName;
    private View mRootView;
    private PhotoModule mPhotoModule;
    /**
     * Shared between threads: sensor callbacks write mLatestOrientation, and onPictureTaken reads
     * it when choosing the rotation.
     */
    private CameraOrientationListener mOrientationEventListener;
    private ImageView mTransparentShadeImageView;
    private Button mBackButton;

    private TextView mHintUploadingTextView;

    private RelativeLayout mCaptureIDCardHintLayout;
    private RelativeLayout mCaptureSemiIDCardHintLayout;
    private Button mCaptureIDCardButton;

    private CameraRootView mCameraPreviewView;
    private ImageView mPreviewCapturedImageView;

    private ImageButton mTakePhotoImageButton;
    private ProgressBar mUploadProgressView;
    private ImageButton mChangeCameraDirectionButton;
    private TextView mHintFocusIDCardTextView;

    private Button mCaptureLiveImageButton;

    private OnCaptureIDCardEventListener mOnCaptureIDCardEventListener;

    private class CameraOrientationListener extends OrientationEventListener {

        // 0: upright, 1: turned ~270 degrees, 2: upside down, 3: turned ~90 degrees
        public volatile int mLatestOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;

        public CameraOrientationListener(Context context, int delay) {
            super(context, delay);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // OrientationEventListener reports ORIENTATION_UNKNOWN (-1) when the device is near
            // flat; returning here keeps the last known bucket rather than overwriting it.
            if (orientation < 0) {
                return;
            }

            // The second clause means orientation < 315, so 0..44 and 315..359 fall to bucket 0.
            // For example, 100 gives 3, 180 gives 2, 300 gives 1, and 330 gives 0.
            if (orientation >= 45 && (360 - orientation) > 45) {
                if (orientation < 135 && orientation >= 45){
                    mLatestOrientation = 3;
                }else if (orientation < 225 && orientation >= 135){
                    mLatestOrientation = 2;
                }else{
                    mLatestOrientation = 1;
                }
            } else {
                mLatestOrientation = 0;
            }
        }
    }
    /**
     * Only one image type is accepted; any other throws immediately. The fields are assigned
     * directly, and the package name for resource lookups is taken from the activity.
     */
    public static UserRegistrationCameraFragment newInstance(Activity activity, UserInfo userInfo, String packageName, UserRegisterImageType type, UserImageRegistrationHandlerIf userImageRegisterationHandler, RegisterImageIf registerImageUploader) {
        if (type != UserRegisterImageType.证件照翻拍) {
            throw new RuntimeException("Type of image: " + type + " is not valid");
        }

        UserRegistrationCameraFragment fragment = new UserRegistrationCameraFragment();
        fragment.mUserInfo = userInfo;
        fragment.mImageType = type;
        fragment.mUserImageRegisterationHandler = userImageRegisterationHandler;
        fragment.mRegisterImageUploader = registerImageUploader;
        fragment.mPhotoModule = new PhotoModule();
        fragment.mActivity = activity;
        // Every ResourseGetter lookup in this class uses this value, so the layout and ids must
        // exist in the host app's package.
        fragment.mPackageName = activity.getPackageName();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Uses the activity stored by newInstance, so the fragment must be built through
        // newInstance before onCreate runs.
        mOrientationEventListener = new CameraOrientationListener(mActivity, SensorManager.SENSOR_DELAY_NORMAL);

        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        } else {
            LogUtil.e(TAG, "Cannot start orientation listener");
        }

    }
    /**
     * Set by setPhotoModule to the index of a back-facing camera.
     */
    private int mCameraIdx;

    /**
     * Must run after mRootView is inflated, because the PhotoModule is initialised with the
     * preview view found inside it.
     */
    private void setPhotoModule() {
        LogUtil.d(TAG, "[BEGIN] setPhotoModule");
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numOfCameras = Camera.getNumberOfCameras();
        LogUtil.i(TAG, "num of camera : " + numOfCameras);
        // Each back-facing camera overwrites the intent extra and mCameraIdx, so with several back
        // cameras the highest index wins. With none, neither is set.
        for (int idxCamera = 0; idxCamera < numOfCameras; idxCamera++) {
            Camera.getCameraInfo(idxCamera, cameraInfo);
            LogUtil.i(TAG, "camera id: " + idxCamera + ", facing: " + cameraInfo.facing + ", expect facing: " + Camera.CameraInfo.CAMERA_FACING_BACK);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mActivity.getIntent().putExtra("android.intent.extras.CAMERA_FACING", idxCamera);
                mCameraIdx = idxCamera;
            }
        }

        int idPreview = ResourseGetter.getResourseIdByName(mPackageName, "id", "yitu_face_cameraPreviewView");
        LogUtil.d(TAG, "id: " + idPreview + "package: " + mPackageName);
        View previewView = (View) mRootView.findViewById(idPreview);
        mPhotoModule.init(mActivity, previewView);
        mPhotoModule.setPlaneMode();
        mPhotoModule.onStart();
        // Registers this fragment as the shutter callback, which is how onPictureTaken is reached
        // after a capture.
        mPhotoModule.setShutterRawDataCallback(this);
        LogUtil.d(TAG, "[END] setPhotoModule");
    }

    @Override
    public void onResume() {
        super.onResume();
        mPhotoModule.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateView called");

        mRootView = inflater.inflate(ResourseGetter.getResourseIdByName(mPackageName, "layout", "user_registration_camera_fragment"), container, false);
        LogUtil.e(TAG, "get root view: " + mRootView);
        int id = ResourseGetter.getResourseIdByName(mPackageName, "id", "yitu_face_cameraPreviewView");
        mCameraPreviewView = (CameraRootView) mRootView.findViewById(id);
        mCameraPreviewView.setOnTouchListener(this);

        id = ResourseGetter.getResourseIdByName(mPackageName, "id", "yitu_face_previewCapturedImageView");
        mPreviewCapturedImageView = (ImageView) mRootView.findViewById(id);

        id = ResourseGetter.getResourseIdByName(mPackageName, "id", "yitu_face_takePictureButton");
        mTakePhotoImageButton = (ImageButton) mRootView.findViewById(id);
        LogUtil.d(TAG, "set take photo image button, mTakePhotoImageButton: " + mTakePhotoImageButton);
        mTakePhotoImageButton.setOnClickListener(mTakePhotoButtonClickListener);

        id = ResourseGetter.getResourseIdByName(mPackageName, "id", "yitu_face_idcardSkeletonImageView");
        mTransparentShadeImageView = (ImageView) mRootView.findViewById(id);

        id = ResourseGetter.getResourseIdByName(mPackageName, "id", "yitu_face_hintUploadingTextView");
        mHintUploadingTextView = (TextView) mRootView.findViewById(id);

        id = ResourseGetter.getResourseIdByName(mPackageName, "id", "yitu_face_captureLayout");
        mCaptureLayout = (RelativeLayout) mRootView.findViewById(id);

        id = ResourseGetter.getResourseIdByName(mPackageName, "id", "yitu_face_idcardImagePreviewLayout");
        mIDCardImagePreviewLayout = (RelativeLayout) mRootView.findViewById(id);

        id = ResourseGetter.getResourseIdByName(mPackageName, "id", "yitu_face_captureIDCardHintLayout");
        mCaptureIDCardHintLayout = (RelativeLayout) mRootView.findViewById(id);

        id = ResourseGetter.getResourseIdByName(mPackageName, "id", "yitu_face_captureSemiIDCardHintLayout");
        mCaptureSemiIDCardHintLayout = (RelativeLayout) mRootView.findViewById(id);

        id = ResourseGetter.getResourseIdByName(mPackageName, "id", "yitu_face_captureIDCardButton");
        mCaptureIDCardButton = (Button) mRootView.findViewById(id);
        mCaptureIDCardButton.setOnClickListener(mCaptureIDCardButtonClickListener);

        // The camera is set up before the page visibility is switched, and the preview is not
        // resized here; only startCaptureIDCard calls initCameraPreview.
        setPhotoModule();
        gotoCaptureIDCardPage();

        return mRootView;
    }

    /**
     * Entry point for starting (or restarting) a capture: shows the capture page and sizes the
     * preview to a 9:16 portrait area.
     */
    public void startCaptureIDCard(){
        LogUtil.i(TAG, "startCaptureIDCard...");
        gotoCaptureIDCardPage();
        initCameraPreview();
    }

    /**
     * Shows the capture controls and the full-document hint while hiding the captured-image
     * preview and the alternate hint layout.
     */
    private void gotoCaptureIDCardPage(){
        mCaptureLayout.setVisibility(View.VISIBLE);
        mIDCardImagePreviewLayout.setVisibility(View.GONE);
        mCaptureIDCardHintLayout.setVisibility(View.VISIBLE);
        mCaptureSemiIDCardHintLayout.setVisibility(View.GONE);
    }

    private View.OnClickListener mCaptureIDCardButtonClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View arg0){
            LogUtil.d(TAG, "capture button clicked");
            startCaptureIDCard();
        }
    };

    private View.OnClickListener mTakePhotoButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            LogUtil.i(TAG, "take photo button clicked, autoFocus");
            // The display rotation is only logged; the image rotation later comes from the sensor
            // listener instead.
            int orientation = getWindowOrientation();
            LogUtil.d(TAG, "orientation: " + orientation);
            // A RuntimeException from the capture call is logged and swallowed so a tap while the
            // camera is unavailable does not crash the screen.
            try{
                boolean rtn = mPhotoModule.captureWithCallBack();
                LogUtil.d(TAG, "take photo rtn: " + rtn);
            }catch(RuntimeException r){
                LogUtil.e(TAG, "Exception thrown by autoFocus(), " + r);
            }
        }
    };

    /**
     * Width is the screen width and height is width * 16 / 9. For a 1080-pixel-wide screen this
     * gives 1080 x 1920.
     */
    private void initCameraPreview(){
        Point screenMetrics = DisplayUtil.getScreenMetrics(mActivity);
        ViewGroup.LayoutParams params = mCameraPreviewView.getLayoutParams();
        params.width = screenMetrics.x;
        params.height = (int)((screenMetrics.x / 9.0) * 16.0);
        int width = params.width;
        int height = params.height;
        mCameraPreviewView.setLayoutParams(params);
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        mPhotoModule.autoFocus();
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.d(TAG, "onAttach called");
    }

    /**
     * Returns a Display rotation constant (Surface.ROTATION_0 to ROTATION_270), not degrees.
     */
    public int getWindowOrientation() {
        return mActivity.getWindowManager().getDefaultDisplay().getRotation();
    }

    @Override
    public void onDetach() {
        // Releases the camera module and stops sensor callbacks. A new instance is needed after
        // detach, since the module is only created in newInstance.
        super.onDetach();
        mPhotoModule.onDestory();
        mOrientationEventListener.disable();
    }

    @Override
    public void onPictureTaken(byte[] jpegData, CameraManager.CameraProxy camera) {
        LogUtil.i(TAG, "onPictureTaken...");
        int pictWidth = camera.getParameters().getPictureSize().width;
        int pictHeight = camera.getParameters().getPictureSize().height;

        // 1920 is the target long side. For a portrait picture the value becomes the short side
        // instead, e.g. 1080x1920 gives 1920 / 1920 * 1080 = 1080.
        int desiredLen = 1920;
        if (pictWidth < pictHeight) {
            desiredLen = (int) ((((float) desiredLen) / pictHeight) * pictWidth);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel, halving memory against ARGB_8888 at the cost of no
        // alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = ImageUtil.getScaledBitmap(jpegData, pictWidth, pictHeight, desiredLen, options);
        LogUtil.d(TAG, "scaled image size, width: " + bitmap.getWidth() + " height: " + bitmap.getHeight());
        int rotateDegree = 0;
        // Maps the listener bucket to a clockwise correction. If no reading has arrived yet
        // (ORIENTATION_UNKNOWN), no case matches and the degree stays 0.
        switch (mOrientationEventListener.mLatestOrientation) {
            case 0:
                rotateDegree = 270;
                break;
            case 1:
                rotateDegree = 0;
                break;
            case 2:
                rotateDegree = 90;
                break;
            case 3:
                rotateDegree = 180;
                break;

        }

        bitmap = ImageUtil.getRotateBitmap(bitmap, rotateDegree);

        // Forces landscape: any bitmap still taller than wide is turned a further 90 degrees so
        // the following scaling always targets a 1920-pixel width.
        if (bitmap.getWidth() < bitmap.getHeight()) {
            bitmap = ImageUtil.getRotateBitmap(bitmap, 90);
        }

        desiredLen = 1920;
        // Height keeps the aspect ratio at width 1920. For example, 1280x721 gives 1.5 * 721 =
        // 1081.5, truncated to 1081, then made even as 1080 below.
        int width = (int) (((float) desiredLen) / bitmap.getWidth() * bitmap.getHeight());

        // Clearing the low bit keeps the height even, e.g. 1081 becomes 1080.
        if (1 == (width & 1)) {
            --width;
        }

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, desiredLen, width, true);
        int i = scaledBitmap.getWidth();
        int j = scaledBitmap.getHeight();

        // Both dimensions are re-read from the actual bitmap and forced even. Cropping happens
        // only if either one changed.
        if (1 == (j & 1)) {
            --j;
        }

        if (1 == (i & 1)) {
            --i;
        }

        if (j != scaledBitmap.getHeight() || i != scaledBitmap.getWidth()) {
            scaledBitmap = ImageUtil.getSubBitmap(scaledBitmap, i, j);
            LogUtil.d(TAG, "get sub image, width: " + scaledBitmap.getWidth() + " imageHeight: " + scaledBitmap.getHeight());
        }

        // Only the first detection is examined below; any further faces are ignored.
        List<DetectedRect> faceDetected = FaceDetectionUtil.DetectAndroid(scaledBitmap, 1);
        boolean faceOK = false;
        String reason = "";
        if (!faceDetected.isEmpty()) {
            DetectedRect face = faceDetected.get(0);
            LogUtil.d(TAG, "face rect right: " + face.rect.right + "bitmap width: " + scaledBitmap.getWidth());
            // Doubling the right edge tests that the face reaches the right half. With width 1920,
            // right must be at least 960, otherwise the framing message is used.
            if ((face.rect.right << 1) >= scaledBitmap.getWidth()) {
                // Both sides must be at least 200 pixels; a 250x180 face fails on height and
                // yields the too-small message.
                if (face.rect.width() < 200 || face.rect.height() < 200) {
                    reason = "上传图像中的人脸太小";
                } else {
                    faceOK = true;
                }
            }else{
                reason = "未对准摄像瞄准框";
            }
        } else {
            LogUtil.d(TAG, "no face on image");
            reason = "上传图像中没有人脸";
        }

        // The same JPEG bytes at quality 80 go both to onImageTaken and to the uploader, so the
        // handler sees exactly what is uploaded.
        final byte[] tempJpegData = ImageUtil.convertBitmapToJPEGByteArray(scaledBitmap, 80);
        if (mUserImageRegisterationHandler != null){
            // Runs on its own thread, so onImageTaken may arrive before or after the pass/fail
            // callbacks below; no ordering between them is enforced.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mUserImageRegisterationHandler.onImageTaken(tempJpegData);
                }
            }).start();
        }

        // The local check reports code 1, restarts the preview and returns.
        if (!faceOK) {
            // Copied into a final local so the anonymous Runnable can capture it.
            final String message = reason;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mUserImageRegisterationHandler.onImageUploadFail(1, message);
                }
            }).start();
            mPhotoModule.onPause();
            mPhotoModule.onResume();
            return;
        } else {
            // The upload blocks on this worker thread, so network time never stalls the camera
            // callback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "send message");

                    String message = "";
                    int rtn = 0;
                    try {
                        LogUtil.e(TAG, "Class of mRegisterImageUploader: " + mRegisterImageUploader.getClass().getSimpleName());
                        mRegisterImageUploader.UploadUserImage(mUserInfo, mImageType, tempJpegData);
                    } catch (TimeoutException e) {
                        LogUtil.e(TAG, "Upload user image", e);
                        message = "网络超时";
                        rtn = 2;
                    } catch (IOException e) {
                        LogUtil.e(TAG, "upload user image", e);
                        message = "网络异常";
                        rtn = 2;
                    } catch (RuntimeException r) {
                        LogUtil.e(TAG, "uplaod user image", r);
                        message = "照片质量不合格";
                        rtn = 1;
                    }

                    LogUtil.d(TAG, "rtn: " + rtn + " message: " + message);

                    // Exactly one of success or failure is reported per uploaded image, after
                    // UploadUserImage has returned or thrown.
                    if (rtn == 0) {
                        mUserImageRegisterationHandler.onImageUploadSuccess();
                    } else {
                        mUserImageRegisterationHandler.onImageUploadFail(rtn, message);
                    }
                }
            }).start();
        }

        // Runs right after the upload thread starts, without waiting for its result, so the
        // preview is live again while the upload is in progress.
        mPhotoModule.onPause();
        mPhotoModule.onResume();
    }

    private void onUploadSuccess() {
        displayResultLayouts(1);
    }

    public void onUploadFail() {
        displayResultLayouts(2);
    }

    public void onUploadRefused() {
        displayResultLayouts(3);
    }

    /**
     * Expects 0 for progress, 1 for success, 2 for failure and 3 for refused; any other value
     * hides all four. The layouts are looked up on each call, so mRootView must already be
     * inflated.
     */
    private void displayResultLayouts(int type) {
        int id = ResourseGetter.getResourseIdByName(mPackageName, "id", "yitu_face_progressBarLayout");
        RelativeLayout progressBarLayout = (RelativeLayout) mRootView.findViewById(id);
        id = ResourseGetter.getResourseIdByName(mPackageName, "id", "yitu_face_hintUploadResultOk");
        RelativeLayout hintUploadSuccessLayout = (RelativeLayout) mRootView.findViewById(id);
        id = ResourseGetter.getResourseIdByName(mPackageName, "id", "yitu_face_hintUploadResultFail");
        RelativeLayout hintUploadFailLayout = (RelativeLayout) mRootView.findViewById(id);
        id = ResourseGetter.getResourseIdByName(mPackageName, "id", "yitu_face_hintUploadResultRefused");
        RelativeLayout hintUploadRefusedLayout = (RelativeLayout) mRootView.findViewById(id);

        progressBarLayout.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        hintUploadSuccessLayout.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        hintUploadFailLayout.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        hintUploadRefusedLayout.setVisibility(type == 3 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStop() {
        LogUtil.d(TAG, "[START] onStop");
        super.onStop();
        LogUtil.i(TAG, "LivenessDetectionFragment.onStop()...");

        // An IllegalArgumentException from stopping the module is only logged, so the lifecycle
        // continues.
        try {
            if (null != mPhotoModule) {
                mPhotoModule.onStop();
            }
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, String.valueOf(e));
        }

        LogUtil.d(TAG, "[START] onStop");
    }

    @Override
    public void onPause() {
        LogUtil.d(TAG, "[START] onPause");
        super.onPause();
        LogUtil.i(TAG, "VerificationActivity.onPause()...");
        // The null check covers a fragment instance whose module was never created by newInstance.
        if (null != mPhotoModule) {
            mPhotoModule.onPause();
        }
        LogUtil.d(TAG, "[END] onPause");
    }

    /**
     * Callback contract that delivers a captured document image as a Bitmap.
     */
    public interface OnCaptureIDCardEventListener{
        public void onCaptured(Bitmap bitmap);
    }
}
