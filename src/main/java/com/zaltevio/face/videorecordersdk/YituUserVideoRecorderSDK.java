/*
 * Records a video through a recorder fragment and, unless pair verification is off, samples camera
 * preview frames, picks the best image at fixed frame intervals and sends each one to a face-pair
 * verification client on its own thread. getRecordFragment and the setters must run before
 * startRecordVideo, which copies the settings into the fragment, resets per-session state, opens a
 * verification session and starts an image picker thread that onPreviewFrame feeds through a
 * shared frame buffer. stopRecordVideo interrupts and joins the picker and verifier threads, then
 * reports a summary code and the best result to the handler. uploadVideo zips the video directory,
 * Base64-encodes the archive and posts it in a signed request.
 */
package com.zaltevio.face.videorecordersdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.hardware.Camera;
import android.provider.Settings;

import com.zaltevio.face.utilities.ui_utility.ResourseGetter;
import com.zaltevio.face.utilities.utils.FileUtil;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.utilities.utils.ZipUtil;
import com.zaltevio.face.videorecordersdk.backend.FacePairVerifierClientIf;
import com.zaltevio.face.videorecordersdk.backend.FacePairVerifierClientImpl;
import com.zaltevio.face.videorecordersdk.backend.RequestWithSignatureHelper;
import com.zaltevio.face.videorecordersdk.backend.ServiceURLs;
import com.zaltevio.face.videorecordersdk.config.ApplicationParameters;
import com.zaltevio.face.videorecordersdk.datatype.AccessInfo;
import com.zaltevio.face.videorecordersdk.datatype.FrameBuffer;
import com.zaltevio.face.videorecordersdk.datatype.FrameData;
import com.zaltevio.face.videorecordersdk.datatype.PairVerificationConfig;
import com.zaltevio.face.videorecordersdk.datatype.PairVerificationResult;
import com.zaltevio.face.videorecordersdk.datatype.UserInfo;
import com.zaltevio.face.videorecordersdk.datatype.VideoParameter;
import com.zaltevio.face.videorecordersdk.fragment.YituVideoRecorderFragment;
import com.zaltevio.face.videorecordersdk.nativecode.ImageQualityValidatorForPairVerificationForJava;
import com.zaltevio.face.videorecordersdk.utilities.Base64EncodeUtilies;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the fragment's event handler (size and time limits) and the camera preview
 * callback, so recording events and frames both come back to this object.
 */
public class YituUserVideoRecorderSDK implements YituUserVideoRecorderEventListener, Camera.PreviewCallback {
    private static final String TAG = YituUserVideoRecorderSDK.class.getSimpleName();

    private final PairVerificationHandler mPairVerificationHandler;
    private final Activity mActivity;
    private YituUserVideoRecorderEventListener mRecordEventListener;
    private int mWidth;
    private int mHeight;
    private int mFrameRate;
    private int mBitRate;
    private VideoParameter.VideoFormat mVideoFomat = VideoParameter.VideoFormat.DEFAULT;
    private VideoParameter.VideoEncode mVideoEncode;
    /**
     * Milliseconds; cast to int for the read timeout in uploadVideo.
     */
    private long mUploadTimeout = 60000L;
    private long mConnectionTimeout = 10000L;
    private boolean mIsRecordSucc = false;
    /**
     * Passed unchanged to the fragment's setMaxRecordSec in startRecordVideo and used in the
     * time-limit log message.
     */
    private int mMaxRecordMilliSec = 30000;
    private long mMaxVideoSizeInByte = 10000000L;

    private YituVideoRecorderFragment mYituVideoRecorderFragment;
    private String mDeviceId;
    private String mFileSavePath;
    private List<Camera.Size> mCameraSizeList;
    private FrameBuffer mFrameBuffer;
    private Thread mImagePickerThread;
    /**
     * Native frame validator: Init loads the model in prepareResource, Reset runs on every
     * resetVariable, and only the picker thread appends frames to it and asks it for the best
     * image.
     */
    private ImageQualityValidatorForPairVerificationForJava mImageQualityVerifier = new ImageQualityValidatorForPairVerificationForJava();
    private int mFailGetImgContent = 0;
    /**
     * Volatile because verifier threads set it on an accepted match while the picker loop reads it
     * as an exit condition.
     */
    private volatile boolean mPairVerifyEnded = false;
    /**
     * Best result seen in the session: replaced by any result whose result field is 0, otherwise
     * only by one with higher similarity.
     */
    private PairVerificationResult mPairVerificationResult = new PairVerificationResult();
    /**
     * JPEG bytes of every image sent for verification; verifier threads add to it under its own
     * lock, and the end report hands it to the handler.
     */
    private List<byte[]> mImageList;

    private int mSDKerror = 0;
    private int mNetWorkError = 0;
    private int mPairVerifySucc = 0;
    private int mServerError = 0;
    /**
     * Counts verification attempts that finished, whatever their outcome; the end report treats
     * zero as "no result".
     */
    private int mCurrentPairVerificationCnt = 0;

    private AccessInfo mAccessInfo;
    private PairVerificationConfig mPairVerificationConfig;

    /**
     * Per-recording guards that let each limit callback stop the recording only once;
     * resetVariable sets both back to false.
     */
    private Boolean mFileSizeLimitNotified;
    private Boolean mTimeLimitNotified;
    /**
     * Per-fragment guards so the listener hears each limit at most once; only getRecordFragment
     * clears them.
     */
    private boolean mVideoSizeLimitNotified;
    private boolean mVideoTimeLimitNotified;

    private FacePairVerifierClientIf mFacePairVerifierClient;
    private UserInfo mUserInfo;

    static {
        // Loaded when the class is initialized, so the native library is present before any
        // instance creates its validator.
        System.loadLibrary("facial_action");
    }

    /**
     * One thread per dispatched best image; created in startRecordVideo and joined in
     * stopRecordVideo.
     */
    private List<Thread> mPairVerificationThreadList;

    /**
     * The client and handler may be null; a null client is replaced by the default implementation
     * built from the device's ANDROID_ID, and every handler callback checks for null first.
     */
    public YituUserVideoRecorderSDK(final Activity activity, PairVerificationConfig config, FacePairVerifierClientIf client, AccessInfo accessInfo, UserInfo userInfo, PairVerificationHandler pairVerificationHandler) {
        mActivity = activity;
        mPairVerificationConfig = config;
        mFacePairVerifierClient = client;
        mAccessInfo = accessInfo;
        mUserInfo = userInfo;
        if (null == mFacePairVerifierClient) {
            String AndroidId = Settings.Secure.getString(activity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            mFacePairVerifierClient = new FacePairVerifierClientImpl(AndroidId);
        }
        mPairVerificationHandler = pairVerificationHandler;
    }

    /**
     * Gives each recording a fresh frame buffer, result, image list and counters. Because
     * onPreviewFrame drops frames while mFrameBuffer is null, creating the buffer here is what
     * lets preview frames start queuing.
     */
    private void resetVariable() {
        mIsRecordSucc = false;
        mFrameBuffer = new FrameBuffer(ApplicationParameters.FRAME_BUFFER_SIZE);
        mImagePickerThread = null;
        mImageQualityVerifier.Reset();

        mFailGetImgContent = 0;
        mPairVerifyEnded = false;
        mPairVerificationResult = new PairVerificationResult();
        mImageList = new ArrayList<byte[]>();

        mSDKerror = 0;
        mNetWorkError = 0;
        mPairVerifySucc = 0;
        mServerError = 0;
        mCurrentPairVerificationCnt = 0;

        mFileSizeLimitNotified = false;
        mTimeLimitNotified = false;
    }

    /**
     * Writes static parameters, so the crop area is shared by every instance.
     */
    public void setImageRecognizationArea(float cropWidthPercent, float verticalTopPercent) {
        ApplicationParameters.FACE_CROP_WIDTH_PERCENT = cropWidthPercent;
        ApplicationParameters.FACE_VERTICAL_TOP_PERCENT = verticalTopPercent;
    }

    public int getCurrentPairVerificationCnt() {
        return mCurrentPairVerificationCnt;
    }

    /**
     * Creates a new fragment on each call and keeps only the latest one; startRecordVideo
     * dereferences it without a check, so call this first.
     */
    public Fragment getRecordFragment() {

        LogUtil.d(TAG, "[BEGIN] getRecordFragment");
        mDeviceId = Settings.Secure.getString(
                mActivity.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        mYituVideoRecorderFragment = YituVideoRecorderFragment.newInstance(mActivity, mDeviceId);
        mVideoTimeLimitNotified = false;
        mVideoSizeLimitNotified = false;
        LogUtil.d(TAG, "[END] getRecordFragment");

        return mYituVideoRecorderFragment;
    }

    public void setVideoFormat(VideoParameter.VideoFormat fomat) {
        LogUtil.d(TAG, "[BEGIN] setVideoFormat");
        mVideoFomat = fomat;
        LogUtil.d(TAG, "[END] setVideoFormat");
    }

    public void setVideoEncode(VideoParameter.VideoEncode encode) {
        LogUtil.d(TAG, "[BEGIN] setVideoEncode: " + encode);
        mVideoEncode = encode;
        LogUtil.d(TAG, "[END] setVideoEncode");
    }

    /**
     * Copies the raw model archive into the app files directory, extracts it under models/model2
     * and initializes the native validator. An IOException is only logged, but a non-zero Init
     * result throws RuntimeException.
     */
    public void prepareResource() {
        try {
            LogUtil.i(TAG, "[START] prepare model...");
            String packageName = mActivity.getPackageName();
            InputStream inputStream = mActivity.getResources()
                    .openRawResource(ResourseGetter.getResourseIdByName(packageName, "raw","yitu_face_model2"));
            File modelBaseDir = mActivity.getFilesDir();
            File modelZipFile = new File(modelBaseDir, "yitu_face_model2.zip");
            String modelPath = new File(new File(modelBaseDir, "models"), "model2").getPath();
            OutputStream outputStream = new FileOutputStream(modelZipFile, false);
            FileUtil.copy(inputStream, outputStream);
            ZipUtil.extractFolder(modelZipFile.getPath(), modelPath);
            if(mImageQualityVerifier.Init(modelPath) != 0) {
                throw new RuntimeException("Fail to init image quality verifier");
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "", e);
        }
        LogUtil.i(TAG, "[END] prepare model finish");
    }

    public void setVideoSize(int width, int height) throws IllegalArgumentException {
        mWidth = width;
        mHeight = height;
    }

    public void setMaxRecordMilliSec(int milliSec) {
        mMaxRecordMilliSec = milliSec;
    }

    public void setMaxVideoSizeInByte(long maxVideoSizeInByte) {
        mMaxVideoSizeInByte = maxVideoSizeInByte;
    }

    public void setRecordEventListener(YituUserVideoRecorderEventListener recordEventListener){
        mRecordEventListener = recordEventListener;
    }

    /**
     * Set the video frame rate of this recorded video
     *
     * @param fps the video frame rate (in frames per second)
     */
    public void setVideoFrameRate(int fps) throws IllegalArgumentException {
        mFrameRate = fps;
    }

    /**
     * Returns the fragment's start result. With verification on, the session start and the picker
     * thread are set up before the fragment starts, so early preview frames have somewhere to go.
     */
    public boolean startRecordVideo() throws RuntimeException, IOException{
        final File videoDir = getVideoDir();
        // The directory is emptied because uploadVideo zips all of it, so files left over from an
        // earlier recording would otherwise be uploaded too.
        videoDir.mkdirs();
        try {
            FileUtil.cleanDirectory(videoDir);
        }catch (Exception e) {
            LogUtil.d(TAG, "fail to clean video record directory" + e);
        }
        LogUtil.d(TAG, "[BEGIN] startRecordVideo");
        // MP4 and any unlisted format both write rec.mp4; only THREE_GPP writes rec.3gp.
        switch(mVideoFomat) {
            case MP4:
                mFileSavePath = new File(videoDir, "rec.mp4").getPath();
                break;
            case THREE_GPP:
                mFileSavePath = new File(videoDir, "rec.3gp").getPath();
                break;
            default:
                mFileSavePath = new File(videoDir, "rec.mp4").getPath();
        }
        mIsRecordSucc = false;
        File file = new File(mFileSavePath);
        file.delete();

        mYituVideoRecorderFragment.setVideoBitRate(mBitRate);
        mYituVideoRecorderFragment.setFileSavePath(mFileSavePath);
        mYituVideoRecorderFragment.setVideoEncode(mVideoEncode);
        mYituVideoRecorderFragment.setVideoFormat(mVideoFomat);
        mYituVideoRecorderFragment.setVideoSize(mWidth,mHeight);
        mYituVideoRecorderFragment.setVideoFrameRate(mFrameRate);

        mYituVideoRecorderFragment.setMaxRecordSec(mMaxRecordMilliSec);
        mYituVideoRecorderFragment.setMaxVideoSizeInByte(mMaxVideoSizeInByte);
        mYituVideoRecorderFragment.setEventHandler(this);

        // Runs after the fragment is configured and before the picker thread starts, because the
        // thread uses the new frame buffer and image list.
        resetVariable();
        // With NO_VERIFY, no session is opened and no thread is started, and the fragment gets a
        // null preview callback, so onPreviewFrame is never fed.
        if (mPairVerificationConfig.getPairVerificationType() != PairVerificationConfig.NO_VERIFY) {
            mImageList = new ArrayList<byte[]>();
            mFacePairVerifierClient.initClient(ServiceURLs.getStartPairVerifySessionURL(),ServiceURLs.getPairVerifySesionURL(),ServiceURLs.getEndPairVerifySessionURL(), mAccessInfo);
            mPairVerificationThreadList = new ArrayList<Thread>();
            // A failed session start only adds to the network error count; the picker thread is
            // started anyway.
            try {
                mFacePairVerifierClient.startSession(mUserInfo.getUserId(), mUserInfo.getCitizenId(), mUserInfo.getUserName(), mPairVerificationConfig);
            } catch (JSONException e) {
                mNetWorkError++;
            } catch (IOException e) {
                mNetWorkError++;
            }

            mImagePickerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    int frameCnt = 0;
                    int pairVerifyCnt = 0;
                    // Stops on an accepted match, after MAX_PAIR_VERIFY_CNT verifications have
                    // been dispatched, or on interrupt from stopRecordVideo.
                    while (!mPairVerifyEnded && pairVerifyCnt < ApplicationParameters.MAX_PAIR_VERIFY_CNT
                            && !Thread.interrupted()) {
                        try {
                            LogUtil.d(TAG, "run picker thread");
                            // Blocks until a preview frame arrives; an interrupt during the wait
                            // raises InterruptedException, which the catch below turns into a loop
                            // exit.
                            FrameData frame = mFrameBuffer.take();
                            LogUtil.d(TAG, "Get image from buffer");
                            int rtn = mImageQualityVerifier.AppendFrame(frame.mData, FrameData.sImageConfigForVerify);
                            LogUtil.d(TAG, "Append frame with rtn: " + rtn);
                            frameCnt++;
                            // Picks an image only on every BEST_IMAGE_PICKUP_INTERVAL-th frame;
                            // with an interval of 10, frames 10, 20 and 30 each trigger a pick.
                            if (0 == frameCnt % ApplicationParameters.BEST_IMAGE_PICKUP_INTERVAL) {
                                // Named after the frame count, for example 20.jpg, in the video
                                // directory, so the picked images are also part of the uploaded
                                // zip.
                                final File pairVerifyFile = new File(videoDir, frameCnt + ".jpg");
                                if (!pairVerifyFile.getParentFile().exists()) {
                                    pairVerifyFile.getParentFile().mkdirs();
                                }
                                pairVerifyFile.delete();
                                // A non-zero return means no image was written; that pick is
                                // counted as a failure and no verification is dispatched for it.
                                rtn = mImageQualityVerifier.GetBestImageForPairVerification(pairVerifyFile.getPath(), 70);
                                if (0 != rtn) {
                                    LogUtil.e(TAG, "Fail to save image");
                                    mFailGetImgContent++;
                                } else {
                                    LogUtil.d(TAG, "frameCnt: " + frameCnt);
                                    // Each verification runs on its own thread, so a slow network
                                    // call does not stall frame consumption.
                                    Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                byte[] images = null;
                                                try {
                                                    images = FileUtil.readFileToByteArray(pairVerifyFile);
                                                } catch (IOException e) {
                                                    mFailGetImgContent++;
                                                    LogUtil.e(TAG, "Fail to get pair verify image");
                                                    return;
                                                }
                                                PairVerificationResult result = null;
                                                // Several verifier threads may append at once, so
                                                // the list is locked around the add.
                                                synchronized (mImageList) {
                                                    mImageList.add(images);
                                                }
                                                try {
                                                    // Failures are classified by exception type:
                                                    // JSONException counts as an SDK error, IOException
                                                    // as a network error, and any other RuntimeException
                                                    // as a server error.
                                                    result = mFacePairVerifierClient.pairVerify(mUserInfo.getUserId(), mUserInfo.getCitizenId(), mUserInfo.getUserName(), images, mPairVerificationConfig.getTrueNegativeRate());
                                                    synchronized (YituUserVideoRecorderSDK.this) {
                                                        mPairVerifySucc++;
                                                    }
                                                } catch (JSONException e) {
                                                    synchronized (YituUserVideoRecorderSDK.this) {
                                                        mSDKerror++;
                                                    }
                                                } catch (IOException e) {
                                                    synchronized (YituUserVideoRecorderSDK.this) {
                                                        mNetWorkError++;
                                                    }
                                                } catch (RuntimeException e) {
                                                    synchronized (YituUserVideoRecorderSDK.this) {
                                                        mServerError++;
                                                    }
                                                }
                                                // Counted even after a failure, so a zero count in
                                                // the end report means no attempt completed.
                                                synchronized (YituUserVideoRecorderSDK.this) {
                                                    mCurrentPairVerificationCnt++;
                                                }
                                                if (null == result) {
                                                    return;
                                                }
                                                // A result of 0 is an accepted match and ends
                                                // picking. Otherwise the higher similarity wins:
                                                // after results of 60 and then 72, both non-zero,
                                                // the stored result has 72.
                                                synchronized (YituUserVideoRecorderSDK.this) {
                                                    if (0 == result.result) {
                                                        mPairVerificationResult = result;
                                                        mPairVerifyEnded = true;
                                                    } else if (result.similarity > mPairVerificationResult.similarity) {
                                                        mPairVerificationResult = result;
                                                    }
                                                }
                                                // Called on the verifier thread for every non-null
                                                // result, not only for the best one.
                                                if (null != mPairVerificationHandler) {
                                                    mPairVerificationHandler.onPairVerificationResult((float) result.similarity, score2Explanation(result.similarity));
                                                }
                                            }catch (NullPointerException e) {
                                                LogUtil.e(TAG, "get pair verificarion result", e);
                                            }
                                        }
                                    });
                                    mPairVerificationThreadList.add(thread);
                                    thread.start();
                                    // Counts dispatched verifications, not completed ones, so the
                                    // loop limit can be reached while requests are still in
                                    // flight.
                                    pairVerifyCnt++;
                                }
                                LogUtil.d(TAG, "get best image succ");
                            }
                        } catch (InterruptedException | NullPointerException e) {
                            LogUtil.w(TAG, "image picker thread exiting");
                            break;
                        }
                    }
                }
            });
            mImagePickerThread.start();
            LogUtil.d(TAG, "[END] startRecordVideo");
            // Passing this as the preview callback routes camera frames into onPreviewFrame and
            // from there into the frame buffer.
            return mYituVideoRecorderFragment.startRecordVideo(this);
        }
        return mYituVideoRecorderFragment.startRecordVideo(null);
    }

    public void setVideoBitRate(int rate) {
        mBitRate = rate;
    }

    private File getAppDataDir() {
        return new File(mActivity.getFilesDir(), "appdata");
    }

    private File getVideoDir() {
        return new File(getAppDataDir(), "video");
    }

    /**
     * True only after the last stopRecordVideo got a success from the fragment; startRecordVideo
     * and resetVariable clear it.
     */
    public boolean canUpload() {
        return mIsRecordSucc;
    }

    /**
     * Caches the first list the fragment returns; stays null while no fragment exists.
     */
    public List<Camera.Size> getCameraImageSize() {
        if (null == mCameraSizeList) {
            if (null != mYituVideoRecorderFragment) {
                mCameraSizeList = mYituVideoRecorderFragment.getCameraImageSize();
            }
        }

        return mCameraSizeList;
    }

    public boolean isRecording() {
        return null != mYituVideoRecorderFragment && mYituVideoRecorderFragment.isRecording();
    }

    /**
     * The picker is stopped first so that no new verifier thread is added while the thread list is
     * being joined; clearing the buffer afterwards makes onPreviewFrame drop any later frames.
     */
    public boolean stopRecordVideo() throws RuntimeException {

        LogUtil.d(TAG, "[BEGIN] stopRecordVideo");

        // stop the image picker thread and wait for it to finish
        if (null != mImagePickerThread) {
            mImagePickerThread.interrupt();
            try {
                mImagePickerThread.join();
            } catch (InterruptedException e) {
                LogUtil.e(TAG, "fail to join image picker thread");
            }
        }
        mImagePickerThread = null;
        mFrameBuffer = null;

        mIsRecordSucc = false;

        if (null != mYituVideoRecorderFragment) {
            mIsRecordSucc = mYituVideoRecorderFragment.stopRecordVideo();
        }

        // Depends on the thread list created in startRecordVideo when verification is on; only
        // verifier threads still alive are interrupted and joined.
        if (mPairVerificationConfig.getPairVerificationType() != PairVerificationConfig.NO_VERIFY) {

            for (int i = 0; i < mPairVerificationThreadList.size(); i++) {
                Thread thread = mPairVerificationThreadList.get(i);
                if (thread.isAlive()) {
                    thread.interrupt();
                    try {
                        thread.join();
                    } catch (InterruptedException e) {
                        LogUtil.e(TAG, "Fail to join thread");
                    }
                }
            }
            // The summary is delivered on a new thread, so stopRecordVideo returns without waiting
            // for the handler.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (null != mPairVerificationHandler) {

                        // 0: success, 1: SDK error, 2: server error, 3: network error, 4: no result
                        int resultCode = 0;
                        // Precedence is success, then network, server and SDK errors: one success
                        // together with two network errors gives 0, and no completed attempt gives
                        // 4.
                        if (mPairVerificationConfig.getPairVerificationType() == PairVerificationConfig.NO_VERIFY || getCurrentPairVerificationCnt() == 0) {
                            resultCode = 4;
                        } else if (mPairVerifySucc > 0) {
                            resultCode = 0;
                        } else if (mNetWorkError > 0) {
                            resultCode = 3;
                        } else if (mServerError > 0) {
                            resultCode = 2;
                        } else if (mSDKerror > 0) {
                            LogUtil.w(TAG, "mSDKerror: " + mSDKerror);
                            resultCode = 1;
                        } else {
                            LogUtil.e(TAG, "unknown error");
                            resultCode = 4;
                        }


                        mPairVerificationHandler.onPairVerificationEnded(resultCode,
                                mPairVerificationResult.result,
                                (float) mPairVerificationResult.similarity,
                                score2Explanation(mPairVerificationResult.similarity),
                                mImageList);
                        // The list is handed to the handler and then dropped, so the next session
                        // starts from resetVariable's new list.
                        mImageList = null; // no need now
                    }
                }
            });
            thread.start();
        }

        LogUtil.d(TAG, "[END] stopRecordVideo");
        return mIsRecordSucc;
    }

    /**
     * Maps similarity to one of three verdict strings by band: below 66, from 66 up to 75, and 75
     * or more; for example, 70 returns the middle string.
     */
    private String score2Explanation(double similarity) {
        if (similarity < 66.0) {
            return "不是同一个人";
        }else if (similarity < 75.0) {
            return "可能是同一个人";
        }else {
            return "是同一个人";
        }
    }

    /**
     * Zips the video directory, Base64-encodes the zip into a second file, and posts that file.
     * Returns 0 when the server's rtn is 0 and 1 when rtn is 500, unknown or missing; rtn 400, 403
     * and 404 throw an IllegalArgumentException or NotFoundException, and 413 throws a
     * RuntimeException.
     */
    public int uploadVideo(final AccessInfo accessInfo, String srcId)
            throws IOException,
            IllegalArgumentException,
            Resources.NotFoundException{
        File appDataDir = getAppDataDir();
        File videoZipFile = new File(appDataDir, "video.zip");
        File encodedZipFile = new File(appDataDir, "video_zip");
        ZipOutputStream zipOutputStream = new ZipOutputStream(
                new BufferedOutputStream(
                        new FileOutputStream(videoZipFile), 4096)
                );
        try {
            // An empty parent path makes every entry name start with the directory name, for
            // example video/rec.mp4.
            zipFile(getVideoDir(), zipOutputStream, "");
        } finally {
            zipOutputStream.close();
        }
        // The upload file name joins srcId with the current epoch milliseconds, so repeated
        // uploads for one user get different names.
        String urlString = ServiceURLs.getUserAudioUploadServiceURL() + "?user_id=" + srcId + "&"
                + "filename=" + srcId + "_" + new Date().getTime() + ".zip";
        URL url;
        JSONObject response;

        Base64EncodeUtilies.encodeFile2File(
                videoZipFile,
                encodedZipFile);
        try {
            url = new URL(urlString);
            // Both timeouts are converted to int milliseconds for the signed request; a
            // JSONException here is rethrown as a RuntimeException.
            response = RequestWithSignatureHelper
                    .requestWithSignatureAndFile(url, "POST",
                            accessInfo, mDeviceId,
                            encodedZipFile.getPath(),
                            (int) mConnectionTimeout, (int) mUploadTimeout, null);
        } catch (JSONException e) {
            LogUtil.e(TAG, "", e);
            throw new RuntimeException("SDK error" + e.toString());
        }
        LogUtil.d(TAG, "responese: "+response);
        // A response without an rtn field is treated as failure and returns 1.
        if (response.has("rtn")) {
            int rtn;
            try {
                rtn = response.getInt("rtn");
            } catch (JSONException e) {
                LogUtil.e(TAG, "", e);
                throw new IllegalArgumentException("Srever rtn invalid");
            }
            LogUtil.d(TAG, "rnt: " + rtn);
            switch (rtn) {
                case 0:
                    return 0;
                case 403:
                    throw new IllegalArgumentException("Invalid accessId");
                case 400:
                    throw new IllegalArgumentException("Empty or invalid userId");
                case 500:
                    return 1;
                case 404:
                    throw new Resources.NotFoundException("Server not found");
                case 413:
                    throw new RuntimeException("File size exceed");
                default:
                    return 1;
            }
        }
        return 1;
    }

    /**
     * Walks the tree depth-first, adding one zip entry per regular file. The name is the parent
     * path plus the file name, joined by the platform separator only when the parent path is
     * non-blank: "" with video gives video, then video with rec.mp4 gives video/rec.mp4.
     */
    private static void zipFile (File file, ZipOutputStream zipOutputStream, String parentPath)
            throws FileNotFoundException, IOException{
        String relativePath = parentPath
                + (parentPath.trim().length() == 0 ? "" : File.separator)
                + file.getName();
        LogUtil.e(TAG, "root path: "+relativePath);
        // The relative path is encoded to ISO-8859-1 bytes and decoded as GB2312; the result
        // serves both as this entry's name and as the parent path passed to children.
        String entryName = new String(relativePath.getBytes("8859_1"), "GB2312");
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                zipFile(child, zipOutputStream, entryName);
            }
        } else {
            // Copies the file in 4096-byte chunks into the current entry; the input stream is
            // closed even when a write fails.
            byte[] buffer = new byte[4096];
            BufferedInputStream bufferedInputStream =
                    new BufferedInputStream(new FileInputStream(file), 4096);
            try {
                ZipEntry zipEntry = new ZipEntry(entryName);
                zipOutputStream.putNextEntry(zipEntry);
                int nNumber;
                while ((nNumber = bufferedInputStream.read(buffer)) != -1) {
                    zipOutputStream.write(buffer, 0, nNumber);
                }
            } finally {
                bufferedInputStream.close();
            }
            // Each file's entry is closed before the next one is started.
            zipOutputStream.flush();
            zipOutputStream.closeEntry();
        }
    }

    /**
     * Can be entered from the fragment more than once; the first guard lets only the first call
     * stop the recording, and the second guard lets only the first call per fragment reach the
     * listener.
     */
    @Override
    public void onFileSizeLimitReached() {
        synchronized (mFileSizeLimitNotified) {
            if (mFileSizeLimitNotified) {
                return;
            }
            mFileSizeLimitNotified = true;
        }
        LogUtil.d(TAG, "file size limit reached, set to" + mMaxVideoSizeInByte +"byte");
        try {
            if (isRecording()) {
                stopRecordVideo();
            }
        }catch (RuntimeException e) {
            LogUtil.e(TAG, "", e);
        }
        // Returns without notifying when no listener is set.
        if (mVideoSizeLimitNotified || null == mRecordEventListener) {
            return;
        }
        try{
            mVideoSizeLimitNotified = true;
            mRecordEventListener.onFileSizeLimitReached();
        }catch (NullPointerException e) {
            LogUtil.e(TAG, "on file size limit reached", e);
            return;
        }
    }

    /**
     * Same once-only stop and once-only notify pattern as the size-limit callback, except that it
     * logs before checking the guard.
     */
    @Override
    public void onTimeLimitReached() {
        LogUtil.d(TAG, "time limit reached, set to" + mMaxRecordMilliSec + "ms");
        synchronized (mTimeLimitNotified) {
            if (mTimeLimitNotified) {
                return;
            }
            mTimeLimitNotified = true;
        }
        try {
            if (isRecording()) {
                stopRecordVideo();
            }
        }catch (RuntimeException e) {
            LogUtil.e(TAG, "", e);
        }
        if (mVideoTimeLimitNotified || null == mRecordEventListener) {
            return;
        }
        try {
            mVideoTimeLimitNotified = true;
            mRecordEventListener.onTimeLimitReached();
        }catch (NullPointerException e) {
            LogUtil.e(TAG, "on time limit reached",e);
            return;
        }
    }

    /**
     * Called for each camera preview frame; frames are dropped when verification is off or no
     * buffer exists, that is, before startRecordVideo or after stopRecordVideo.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        LogUtil.d(TAG, "on Preview Frame"+mPairVerificationConfig.getPairVerificationType());
        if (PairVerificationConfig.NO_VERIFY == mPairVerificationConfig.getPairVerificationType() || null == mFrameBuffer) {
            return;
        }
        // Frames are halved when the camera's picture width exceeds the threshold, and the shared
        // static image config is set to half the preview size to match what downSize produces.
        if (camera.getParameters().getPictureSize().width > ApplicationParameters.MAX_DOWNSIZE_IMAGE_WITH_THRESHOULD) {
            data = downSize(data, camera);
            FrameData.sImageConfigForVerify.setImgHeight(camera.getParameters().getPreviewSize().height/2);
            FrameData.sImageConfigForVerify.setImgWidth(camera.getParameters().getPreviewSize().width/2);
        }
        try {
            // A failed put is logged and the frame is dropped; the preview callback does not
            // throw.
            FrameData frame = new FrameData(data);
            mFrameBuffer.put(frame);
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "fail to put image", e);
            return;
        }
    }

    /**
     * Halves each dimension of a semi-planar frame: a full-size luma plane followed by interleaved
     * chroma byte pairs. Luma keeps every second pixel of every second row. In the chroma area,
     * which starts at width*height, every second row of pairs is read at row offset i*width and
     * every second pair in it is kept.
     */
    private byte[] downSize(byte[] data, Camera camera) {
        LogUtil.d(TAG, "downsize begin");
        int imgWidth = camera.getParameters().getPreviewSize().width;
        int imgHeight = camera.getParameters().getPreviewSize().height;
        // Output size is three eighths of width*height plus 4 spare bytes. For 640x480 the buffer
        // is 115204 bytes: 76800 luma bytes (320x240) plus 120 chroma rows of 160 pairs, which is
        // 38400 bytes, filling 115200.
        byte[] temp = new byte[imgWidth*imgHeight*3/2/4 + 4];
        LogUtil.d(TAG, "imgWidth: " + imgWidth + " imgHeight: " + imgHeight + " imgLen: " + temp.length
                + " bytelen: " + data.length);

        int k = 0;
        for (int n = 0; n < imgHeight; n = n +2) {
            int nStride = n * imgWidth;
            for (int i = 0; i < imgWidth; i = i + 2) {
                temp[k] = data[nStride + i];
                k++;
            }
        }
        int offset = imgWidth * imgHeight;
        for (int i = 0; i < imgHeight/2; i = i +2) {
            int nUVStride = (i * imgWidth << 1) /2;
            for (int n = 0; n < (imgWidth << 1)/2; n = n + 4) {
                temp[k] = data[offset + nUVStride + n];
                k++;
                temp[k] = data[offset + nUVStride + n + 1];
                k++;
            }
        }
        LogUtil.d(TAG, "downsize end");
        return temp;
    }
}
