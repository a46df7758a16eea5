/*
 * Shows a camera preview in an Android Fragment and records that camera to a file with
 * MediaRecorder. newInstance builds the fragment with a PhotoModule and a MediaRecorder, then
 * marks the front camera in the activity's intent. onCreateView and onResume start the PhotoModule
 * preview, and the first frame it delivers hands over the Camera that recording needs. Setters
 * store recorder settings that startRecordVideo applies when it unlocks the camera and starts the
 * recorder; stopRecordVideo ends the recording. A three-value state (IDEL, RECORDING, FAIL) is
 * shared by start and stop, the recorder's error listener, onPause and onResume.
 */
package com.zaltevio.face.videorecordersdk.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.zaltevio.camerasdk.CameraManager;
import com.zaltevio.camerasdk.PhotoModule;
import com.zaltevio.face.utilities.ui_utility.ResourseGetter;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.videorecordersdk.YituUserVideoRecorderEventListener;
import com.zaltevio.face.videorecordersdk.config.ApplicationParameters;
import com.zaltevio.face.videorecordersdk.datatype.FrameData;
import com.zaltevio.face.videorecordersdk.datatype.VideoParameter;
import com.zaltevio.face.videorecordersdk.nativecode.ImageForVerifyConf;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Two frame callbacks are implemented: the CameraProxy one is used only to obtain the Camera,
 * while the platform one forwards raw frames to a caller's handler during recording.
 */
public class YituVideoRecorderFragment extends Fragment implements CameraManager.CameraPreviewDataCallback ,
        MediaRecorder.OnInfoListener, Camera.PreviewCallback{
    private static final String TAG = YituVideoRecorderFragment.class.getSimpleName();

    private OnFragmentInteractionListener mListener;
    private Activity mActivity;
    private String mDeviceId;
    private SurfaceView mSurfaceView;
    private Camera.PreviewCallback mPreviewHandler;
    private CameraManager.CameraProxy mCameraProxy;
    private PhotoModule mPhotoModule;
    private String mFileSavePath;
    private Camera mCamera;

    private View mRootView;
    private long mConnectionTimeout = 10000;//ms
    private long mUploadTimeout = 60000; //ms
    /**
     * Zero means the recorder keeps its own frame size; startRecordVideo calls setVideoSize only
     * when both values are positive.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    private int mFrameRate = 20;

    private VideoParameter.VideoEncode mVideoEncode;
    private VideoParameter.VideoFormat mVideoFomat;

    private String mPackageName;
    /**
     * Defaults are 1,000,000 bits per second, 30,000 ms (30 s) and 10,000,000 bytes; the last two
     * become the recorder limits that trigger onInfo.
     */
    private int mBitRate = 1000000;
    private int mMaxRecordMilliSec = 30000;
    private long mMaxFileSizeInByte = 10000000L;

    private YituUserVideoRecorderEventListener mEventHandler;

    private MediaRecorder mMediaRecorder;
    private enum VideoRecorder {IDEL, RECORDING, FAIL};
    /**
     * Stays IDEL until a start succeeds; FAIL is entered from the error listener or from onPause
     * during a recording.
     */
    private VideoRecorder mVideoRecorderState = VideoRecorder.IDEL;

    @SuppressWarnings("deprecation")
    private Handler mHandler = new Handler();
    private CameraErrorCallBack mCameraErrorCallback = new CameraErrorCallBack();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPreviewFrame(byte[] data, CameraManager.CameraProxy camera, int initOrientation) {
        if(mCamera == null) {
            LogUtil.d(TAG, "[BEGIN] onPreviewFrame");
            mCamera = camera.getCamera();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if ( mPreviewHandler != null) {
            if (FrameData.sImageConfigForVerify == null) {
                // this device model needs the opposite rotation
                int displayDegree = 90;
                if ("MI NOTE PRO".equals(Build.MODEL.toUpperCase())) {
                    displayDegree = -90;
                }
                FrameData.sImageConfigForVerify = new ImageForVerifyConf(
                        camera.getParameters().getPictureSize().width,
                        camera.getParameters().getPictureSize().height,
                        300, 400, ApplicationParameters.FACE_CROP_WIDTH_PERCENT,
                        ApplicationParameters.FACE_VERTICAL_TOP_PERCENT,
                        displayDegree, false);
            }
            mPreviewHandler.onPreviewFrame(data, camera);
        }
    }

    /**
     * The activity must be non-null, because its package name and intent are read here and it is
     * stored for the PhotoModule. The loop writes every front-facing camera id into the intent's
     * camera-facing extra, so the last one wins: with camera 0 facing back and camera 1 facing
     * front, the extra becomes 1.
     */
    public static YituVideoRecorderFragment newInstance(Activity activity, String deviceId) {
        YituVideoRecorderFragment fragment = new YituVideoRecorderFragment();
        fragment.mActivity = activity;
        fragment.mDeviceId = deviceId;
        fragment.mPackageName = activity.getPackageName();
        fragment.mPhotoModule = new PhotoModule();
        fragment.mMediaRecorder = new MediaRecorder();

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numOfCameras = Camera.getNumberOfCameras();
        LogUtil.i(TAG, "num of camera : " + numOfCameras);
        for(int i = 0; i < numOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            LogUtil.i(TAG, "camera id: " + i + ", facing: " + cameraInfo.facing +
                            ", expect facing: " + Camera.CameraInfo.CAMERA_FACING_FRONT);
            if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    activity.getIntent().putExtra("android.intent.extras.CAMERA_FACING", i);
            }
        }

        return fragment;
    }

    public void setEventHandler(YituUserVideoRecorderEventListener handler) {
        mEventHandler = handler;
    }

    /**
     * The value is milliseconds and is passed straight to MediaRecorder.setMaxDuration.
     */
    public void setMaxRecordSec(int milliSec) {
        mMaxRecordMilliSec = milliSec;
    }

    public void setMaxVideoSizeInByte(long byteSize) {
        mMaxFileSizeInByte = byteSize;
    }

    public void setVideoBitRate(int bitRate) {
        mBitRate = bitRate;
    }

    public void setFileSavePath(String path) {
        mFileSavePath = path;
    }

    public void setVideoEncode(VideoParameter.VideoEncode videoEncode) {
        mVideoEncode = videoEncode;
    }

    public void setVideoFormat(VideoParameter.VideoFormat videoFormat) {
        mVideoFomat = videoFormat;
    }

    /**
     * Zero is accepted and leaves the default size; for example (640, 0) passes this check, but
     * startRecordVideo then skips setVideoSize.
     */
    public void setVideoSize(int w, int h) {
        if(w < 0 || h < 0) {
            throw new IllegalArgumentException("Invalid Width: " + w
                        + " Height: " + h);
        }

        mWidth = w;
        mHeight = h;
    }

    /**
     * The rate must be at least 1; it is passed to setVideoFrameRate without any upper bound.
     */
    public void setVideoFrameRate(int frame_rate) throws IllegalArgumentException {
        if (frame_rate <= 0) {
            throw new IllegalArgumentException("Invalid frameRate: "
                    + frame_rate);
        }

        mFrameRate = frame_rate;
    }

    /**
     * Preconditions: a preview frame has already set mCamera, setVideoEncode has been called (a
     * switch on a null enum throws NullPointerException), and mFileSavePath names a file inside a
     * directory. A null handler records without forwarding preview frames.
     */
    public boolean startRecordVideo(Camera.PreviewCallback handler) throws RuntimeException, IOException {
        if (mCamera == null) {
            return false;
        }

        synchronized (mVideoRecorderState) {
            if (mVideoRecorderState == VideoRecorder.RECORDING) {
                throw new RuntimeException("Already recording");
            }
        }

        LogUtil.d(TAG, "[BEGIN] startRecordVideo");

        // A null or unlisted format falls back to OutputFormat.DEFAULT.
        int format = android.media.MediaRecorder.OutputFormat.DEFAULT;
        LogUtil.d(TAG, "get media recorder");
        if(mVideoFomat == VideoParameter.VideoFormat.MP4) {
            format = MediaRecorder.OutputFormat.MPEG_4;
            LogUtil.d(TAG, "use format: MediaRecorder.OutputFormat.MPEG_4");
        }
        else if(mVideoFomat == VideoParameter.VideoFormat.THREE_GPP) {
            format = MediaRecorder.OutputFormat.THREE_GPP;
            LogUtil.d(TAG, "use format: MediaRecorder.OutputFormat.THREE_GPP");
        }
        else {
            LogUtil.d(TAG, "use format: MediaRecorder.OutputFormat.DEFAULT");
        }

        int coder = MediaRecorder.VideoEncoder.DEFAULT;
        switch (mVideoEncode) {
            case H263:
                coder = MediaRecorder.VideoEncoder.H263;
                break;
            case MPEG_4_SP:
                coder = MediaRecorder.VideoEncoder.MPEG_4_SP;
                break;
            case VP8:
                coder = MediaRecorder.VideoEncoder.VP8;
                break;
            case H264:
                coder = MediaRecorder.VideoEncoder.H264;
                break;
            default:
                coder = MediaRecorder.VideoEncoder.DEFAULT;
        }
        LogUtil.d(TAG, "use encode: " + coder);

        // Recording needs mounted external storage; otherwise an IOException carries the current
        // storage state.
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            throw new IOException("无SD信息" + state + ".");
        }

        // Missing parent directories are created, and an existing file at the path is deleted so
        // that the recording starts from an empty file.
        File parentFile = new File(mFileSavePath).getParentFile();
        if (!parentFile.exists()) {
            if (!parentFile.mkdirs()) {
                throw new IOException("无法创建输出文件");
            }
        }
        File file = new File(mFileSavePath);
        if (file.exists()) {
            file.delete();
        }

        LogUtil.d(TAG, "set parameter");
        LogUtil.d(TAG, "mWidth: " + mWidth + " mHeight: " + mHeight);
        // MediaRecorder can take the camera only after this process unlocks it. The calls below
        // follow the order the recorder requires: sources, then output format, then encoders and
        // other settings, then prepare.
        mCamera.unlock();
        mMediaRecorder.setCamera(mCamera);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(format);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mMediaRecorder.setVideoEncoder(coder);
        mMediaRecorder.setOnInfoListener(this);
        mMediaRecorder.setOutputFile(mFileSavePath);
        if (mWidth > 0 && mHeight > 0) {
            mMediaRecorder.setVideoSize(mWidth, mHeight);
        }
        mMediaRecorder.setVideoFrameRate(mFrameRate);
        mMediaRecorder.setVideoEncodingBitRate(mBitRate);
        // Marks the output for 90 degree rotation on playback; the frames themselves are not
        // rotated.
        mMediaRecorder.setOrientationHint(90);
        mMediaRecorder.setMaxDuration(mMaxRecordMilliSec);
        mMediaRecorder.setMaxFileSize(mMaxFileSizeInByte);
        mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

            @Override
            public void onError(final MediaRecorder mr, final int what, final int extra) {

                // After an error the recorder is stopped and reset here and marked FAIL.
                // stopRecordVideo then returns false without calling stop a second time.
                try {
                    mr.stop();
                } catch (RuntimeException e) {
                    LogUtil.e(TAG, "", e);
                }
                mr.reset();
                synchronized (mVideoRecorderState) {
                    mVideoRecorderState = VideoRecorder.FAIL;
                }
            }
        });

        // If prepare or start throws, the finally block resets the recorder and re-locks the
        // camera so the preview keeps control of it. The exception still propagates, and the state
        // is left unchanged.
        boolean started = false;
        try {
            LogUtil.d(TAG, "prepare");
            mMediaRecorder.prepare();

            LogUtil.d(TAG, "start");
            mMediaRecorder.start();
            started = true;
        } finally {
            if (!started) {
                mMediaRecorder.reset();
                mCamera.lock();
            }
        }
        synchronized (mVideoRecorderState) {
            mVideoRecorderState = VideoRecorder.RECORDING;
        }
        LogUtil.d(TAG, "mVideoRecorderState " + mVideoRecorderState);
        LogUtil.d(TAG, "[END] startRecordVideo");

        // Reconnecting takes the camera back from the recorder so that this fragment can register
        // for raw preview frames, which onPreviewFrame(byte[], Camera) then passes to the handler.
        if (handler != null) {
            mCamera.reconnect();
            mCamera.setPreviewCallback(this);
            mPreviewHandler = handler;
        }

        return true;
    }

    /**
     * Throws when nothing was started. Returns false after a recorder error, because the error
     * listener has already stopped and reset the recorder. Otherwise it stops, returns to IDEL and
     * reports whether the output file exists. MediaRecorder.stop itself throws a RuntimeException
     * when no valid data was recorded.
     */
    public boolean stopRecordVideo() throws RuntimeException {
        LogUtil.d(TAG, "[BEGIN] stopRecordVideo");
        synchronized (mVideoRecorderState) {
            if (mVideoRecorderState == VideoRecorder.IDEL) {
                throw new RuntimeException("Not in recording state");
            }

            if (mVideoRecorderState == VideoRecorder.FAIL) {
                return false;
            }

            mMediaRecorder.stop();
            mVideoRecorderState = VideoRecorder.IDEL;
        }

        File videoFile = new File(mFileSavePath);
        if (!videoFile.exists()) {
            LogUtil.e(TAG, "Record success, fail to find file");
            return false;
        }

        LogUtil.d(TAG, "[END] stopRecordVideo");
        return true;
    }

    /**
     * True only when the activity was launched with one of the two secure camera intent actions.
     */
    private boolean isSecureImageCaptureIntent() {
        String action = mActivity.getIntent().getAction();
        return MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE.equals(action)
                || MediaStore.ACTION_IMAGE_CAPTURE_SECURE.equals(action);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.d(TAG, "[BEING] onCreateView");

        // Resources are looked up by name in mPackageName, which only newInstance sets, so the
        // host app must contain this layout and the preview view id.
        int resourseId = ResourseGetter.getResourseIdByName(mPackageName, "layout", "yitu_video_recorder_fragment");
        mRootView = inflater.inflate(resourseId, container, false);
        LogUtil.e(TAG, "surface view id: " + resourseId);

        int photoModuleId = ResourseGetter.getResourseIdByName(mPackageName, "id", "yitu_face_record_cameraPreviewView");
        // The PhotoModule is initialised on the preview view, switched to plane mode, and started,
        // in that order, before the view is returned.
        mPhotoModule.init(mActivity, mRootView.findViewById(photoModuleId));
        mPhotoModule.setPlaneMode();

        mPhotoModule.onStart();

        LogUtil.d(TAG, "[END] onCreateView");
        return mRootView;
    }

    /**
     * Returns null until a preview frame has set mCamera; otherwise it lists the camera's
     * supported video sizes, which can guide setVideoSize.
     */
    public List<Camera.Size> getCameraImageSize() {
        List<Camera.Size> sizes = null;
        if(mCamera != null) {
            sizes = mCamera.getParameters().getSupportedVideoSizes();
        }

        return sizes;
    }

    private Camera getCameraInstance() {
        return mPhotoModule.getCameraProxy().getCamera();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onResume() {
        LogUtil.d(TAG, "[BEGIN] onResume");
        super.onResume();
        // Once the state is FAIL, resuming does not restart the preview or reattach the frame
        // callback.
        if (mPhotoModule != null && mVideoRecorderState != VideoRecorder.FAIL) {
            mPhotoModule.onResume();
            mPhotoModule.setPreviewDataCallback(this);
        }
        LogUtil.d(TAG, "[END] onResume");

    }

    @Override
    public void onPause() {
        LogUtil.d(TAG, "[START] onPause");
        super.onPause();

        if (mPhotoModule != null) {
            // Pausing during a recording stops it and then marks it FAIL, so a later
            // stopRecordVideo returns false and onResume skips the preview.
            synchronized (mVideoRecorderState) {
                if (mVideoRecorderState == VideoRecorder.RECORDING) {
                    stopRecordVideo();
                    mVideoRecorderState = VideoRecorder.FAIL;
                }
            }
            mPhotoModule.onPause();
        }

    }

    public boolean isRecording() {
        synchronized (mVideoRecorderState) {
            return mVideoRecorderState == VideoRecorder.RECORDING;
        }
    }

    @Override
    public void onStop() {
        LogUtil.d(TAG, "[START] onStop");
        super.onStop();
        try {
            if (mPhotoModule != null) {
                // An IllegalArgumentException from the PhotoModule while stopping is logged and
                // swallowed so that onStop still completes.
                mPhotoModule.onStop();
            }
        } catch (IllegalArgumentException exception) {
            LogUtil.e(TAG, String.valueOf(exception));
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The recorder is created only in newInstance, so after release this instance cannot
        // record again.
        mMediaRecorder.release();
    }

    /**
     * Each callback only logs the failure; none of them changes the recording state.
     */
    private class CameraErrorCallBack implements CameraManager.CameraOpenErrorCallback {

        @Override
        public void onCameraDisabled(int cameraId) {
            LogUtil.e(TAG, "onCameraDisabled, cameraId: " + cameraId);
        }

        @Override
        public void onDeviceOpenFailure(int cameraId) {
            LogUtil.e(TAG, "onDeviceOpenFailure, cameraId: " + cameraId);
        }

        @Override
        public void onReconnectionFailure(CameraManager camera) {
            LogUtil.e(TAG, "onReconnectionFailure, CameraManager: " + camera);
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        switch (what) {
            case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
                LogUtil.e(TAG, "MEDIA_RECORDER_INFO_UNKNOWN, " + " error code: " + extra);
                break;
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                LogUtil.w(TAG, "max duration reached, " + " error code: " + extra);
                if (mEventHandler != null) {
                    try {
                        mEventHandler.onTimeLimitReached();
                    } catch (NullPointerException e) {
                        LogUtil.e(TAG, "", e);
                    }
                }
                break;
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                LogUtil.w(TAG, "max file size reached " + "error code: " + extra);
                if (mEventHandler != null) {
                    try {
                        mEventHandler.onFileSizeLimitReached();
                    } catch (NullPointerException e) {
                        LogUtil.e(TAG, "", e);
                    }
                }
                break;
            default:
                LogUtil.e(TAG, "UNKnown error, what: " + what + " extra: " + extra);
        }
    }

    /**
     * Called by onButtonPressed while a listener is set; onDetach clears it.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);

    }
}
