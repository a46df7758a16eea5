/*
 * Holds, as a lazily created singleton, the configuration for one liveness detection session and
 * drives its lifecycle through an int state. init moves UNINITED to INITED, start moves INITED to
 * STARTED, and recycleFragment returns either state to UNINITED. The setters store parameter
 * objects, and init later reads them on the UI thread to build a LivenessDetectionFragment wired
 * to adapters for the result listener and the image verification client. A background thread then
 * prepares resources and reports to OnInitializeFinishEventListener on the UI thread. Setters
 * refuse changes once the fragment is added to an activity, and several flags are written to
 * static fields of ApplicationParameters and LogUtil, so they apply process-wide.
 */
package com.zaltevio.face.yitulivenessdetectionsdk.sdk;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.res.Resources;

import com.zaltevio.camerasdk.utils.CameraUtil;
import com.zaltevio.face.videorecordersdk.backend.RequestWithSignatureHelper;
import com.zaltevio.face.videorecordersdk.config.ApplicationParameters;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.utilities.utils.Metric;
import com.zaltevio.face.utilities.utils.ResourceGetter;
import com.zaltevio.face.yitufaceverificationsdk.YituFaceVerificationSDK;
import com.zaltevio.face.yitufaceverificationsdk.fragment.LivenessDetectionFragment;
import com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification.FaceImageVerificationClientAdapter;
import com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification.FaceImageVerificationClientIf;
import com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification.FaceImageVerificationClientImpl2;
import com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification.FaceImageVerificationParameter;
import com.zaltevio.face.yitulivenessdetectionsdk.liveness_detection.ActionGeneratorIf;
import com.zaltevio.face.yitulivenessdetectionsdk.liveness_detection.LivenessDetectionParameter;
import com.zaltevio.face.yitulivenessdetectionsdk.liveness_detection.VerificationResultListener;
import com.zaltevio.face.yitulivenessdetectionsdk.liveness_detection.VerificationResultListenerAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class LivenessDetectionSDK {
    private static final String TAG = "LivenessDetectionSDK";

    /**
     * volatile, so a thread that reads a non-null reference in getInstance sees a fully
     * constructed object without taking the lock.
     */
    private static volatile LivenessDetectionSDK instance;
    private final static Object lock = new Object();

    private static final int STATE_UNINITED = 0;
    private static final int STATE_INITED = 1;
    private static final int STATE_STARTED = 2;

    /**
     * Plain field read and written by init, start and recycleFragment without locking. init sets
     * it before its posted UI work has run.
     */
    private int mSdkState = STATE_UNINITED;

    /**
     * Double-checked locking. The first read skips the lock once an instance exists, and the
     * second read under the lock stops two threads from each creating one.
     */
    public static LivenessDetectionSDK getInstance() {
        LivenessDetectionSDK localInstance = instance;
        if (localInstance == null) {
            synchronized (lock) {
                localInstance = instance;
                if (localInstance == null) {
                    localInstance = new LivenessDetectionSDK();
                    instance = localInstance;
                }
            }
        }
        return localInstance;
    }

    /**
     * Defaults used when the matching setter is never called. init reads whatever these fields
     * hold at the moment its UI-thread Runnable runs, not when init is called.
     */
    private ImageProcessParameter mImageProcessParameter =
            new ImageProcessParameter(false, 0.9f, 0.0f, 90);
    private CameraPreviewParameter mCameraPreviewParameter = new CameraPreviewParameter();
    private FaceImageVerificationParameter mFaceImageVerificationParameter =
            new FaceImageVerificationParameter(3);
    private FaceImageVerificationClientIf mFaceImageVerificationClient =
            new FaceImageVerificationClientImpl2();
    private LivenessDetectionParameter mLivenessDetectionParameter =
            new LivenessDetectionParameter(3, 0);
    private VerificationResultListener mVerificationResultListener;

    private LivenessDetectionFragment mLivenessDetectionFragment;
    private YituFaceVerificationSDK mOldFaceVerificationSDK;
    private ActionGeneratorIf mActionGenerator;

    /**
     * Stored by init and used by the setters' already-added checks and by the UI-thread work that
     * builds the fragment.
     */
    private Activity mActivity;
    private UserInfo mUserInfo;

    /**
     * Protected, so getInstance is the normal way to obtain the object, while subclasses can still
     * construct one.
     */
    protected LivenessDetectionSDK() {
    }

    /**
     * config HTTPS ssl certification.
     *
     * @param context Context
     */
    public static void setUpHTTPS(Activity context)
            throws  CertificateException, NoSuchAlgorithmException,
                        KeyStoreException, KeyManagementException, IOException {
        // The certificate is a raw resource looked up by name in the app's own package. When that
        // lookup throws Resources.NotFoundException, the method logs and returns without calling
        // setupCA. Errors raised by setupCA itself propagate to the caller.
        String packname = context.getPackageName();
        InputStream inStream;
        try {
            inStream = context.getResources().openRawResource(
                    ResourceGetter.getResourceIdByName(packname, "raw", "yitutest"));
        } catch (Resources.NotFoundException e) {
            LogUtil.w(TAG, "cannot found cert yitutest, skip");
            return;
        }

        RequestWithSignatureHelper.setupCA(inStream, "yitutest");
    }

    /**
     * 设置debug模式。debug模式下会有更多的log，并且会把算法处理的图片存入手机/sdcard/appdata/
     * <p>
     * 通过命令`adb pull /sdcard/appdata/ appdata`可以导出数据到本地
     *
     * @param enable debug模式是否开启
     */
    public void setDebugMode(boolean enable) {
        // Writes process-wide static flags, so it affects every later log call and image save, not
        // only this instance. Turning it off keeps logging enabled but raises MIN_LOG_LEVEL to 3;
        // the off message is logged before the level changes.
        if (enable) {
            ApplicationParameters.SAVE_IMAGE = true;
            LogUtil.MIN_LOG_LEVEL = 0;
            LogUtil.ENABLE_LOG = true;
            LogUtil.w(TAG, "注意: 调试模式已经打开. " +
                    "请不要发布的APK中打开调试模式.\n " +
                    "算法处理的图片会被存储在手机的/sdcard/appdata/目录, " +
                    "可以用`adb pull /sdcard/appdata/ appdata`第三方手机工具将数据复制到开发机上");
        } else {
            LogUtil.w(TAG, "注意: 调试模式已经关闭. ");
            ApplicationParameters.SAVE_IMAGE = false;
            LogUtil.ENABLE_LOG = true;
            LogUtil.MIN_LOG_LEVEL = 3;
        }
    }

    /**
     * SDK 初始化<p/>
     * 该函数将根据用户配置创建YituFaceVerificationSDK对象oldFaceVerificationSDK与LivenessDetection
     * Fragment对象LivenessDetectionFragment。<p/>
     * 异步：该函数将创建异步线程，进行资源初始化。
     *
     * @param activity Activity上下文
     * @param userInfo 用户信息
     * @param onInitializeFinishEventListener 初始化结束事件监听器
     * @param autoStart 是否自动启动，否则开发者需要调用{@link LivenessDetectionSDK#start()}
     * @throws Exception SDK已初始化时再次调用该函数
     */
    public void init(final Activity activity, UserInfo userInfo,
            final OnInitializeFinishEventListener onInitializeFinishEventListener,
            boolean autoStart) throws Exception {
        // Only UNINITED may proceed, and a second init throws. An unknown state is logged and init
        // continues anyway.
        switch (mSdkState) {
            case STATE_UNINITED:
                break;
            case STATE_INITED:
            case STATE_STARTED:
                LogUtil.e(TAG, "SDK已初始化");
                throw new Exception(
                        "SDK init()函数不允许在同一个session中调用两次");
            default:
                LogUtil.e(TAG, "SDK状态异常");
                break;
        }

        // Installed only on SDKInitThread below. It logs Throwables that are not Exceptions, since
        // the thread's own catch block handles only Exception.
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler =
                new Thread.UncaughtExceptionHandler() {
                    @Override public void uncaughtException(Thread t, Throwable e) {
                        LogUtil.e(TAG, "初始化SDK时出现异常", e);
                    }
                };

        mActivity = activity;
        mUserInfo = userInfo;

        // Fragment creation is posted to the UI thread, so init returns before it runs. Right
        // after init, getLivenessDetectionFragment can still return null.
        mActivity.runOnUiThread(new Runnable() {
            @Override public void run() {
                try {
                    Metric.reset();

                    int actionNum;
                    // Derives the number of challenge actions from the pair verification count: 1
                    // gives 2, 3 gives 1, 0 gives 0, and any other count gives 1 with a warning.
                    switch (
                            mFaceImageVerificationParameter.getPairVerificationNum()) {
                        case 1:
                            actionNum = 2;
                            break;
                        case 3:
                            actionNum = 1;
                            break;
                        case 0:
                            actionNum = 0;
                            break;
                        default:
                            actionNum = 1;
                            LogUtil.w(TAG, "错误的步骤数目, 将模式设置为比对3次");
                            break;
                    }

                    // Built from the public parameters: the action count computed above, then the
                    // min-pass and max-fail values of mLivenessDetectionParameter.
                    com.zaltevio.face.yitufaceverificationsdk.datatype.LivenessDetectionParameter
                            oldDetectionParameter =
                            new com.zaltevio.face.yitufaceverificationsdk.datatype.LivenessDetectionParameter(
                                    actionNum, 1, mLivenessDetectionParameter.getMinPass(),
                                    mLivenessDetectionParameter.getMaxFail());

                    // Crop width and height come from static ApplicationParameters, while crop
                    // percent, vertical offset, pre-rotation and flip come from
                    // mImageProcessParameter.
                    oldDetectionParameter.setImageProcessParameter(
                            ApplicationParameters.FACE_IMAGE_CROP_WIDTH,
                            ApplicationParameters.FACE_IMAGE_CROP_HEIGHT,
                            mImageProcessParameter.getCropWidthPercent(),
                            mImageProcessParameter.getVerticalOffsetPercent(),
                            mImageProcessParameter.getPreRotationDegree(),
                            mImageProcessParameter.isShouldFlip());
                    oldDetectionParameter.setUseBackCamera(
                            mCameraPreviewParameter.isUseBackCamera());
                    oldDetectionParameter.setAspectRatio(
                            mCameraPreviewParameter.getPreviewAspectRatio());
                    oldDetectionParameter.setMaxPreviewWidth(
                            mCameraPreviewParameter.getMaxPreviewWidth());

                    // Captures mVerificationResultListener as it is when this Runnable runs. A
                    // listener set later never reaches this adapter, and a null one makes the
                    // adapter only log when results arrive.
                    VerificationResultListenerAdapter verificationResultListenerAdapter =
                            new VerificationResultListenerAdapter(mActivity,
                                    mVerificationResultListener);
                    FaceImageVerificationClientAdapter faceImageVerificationClientAdapter =
                            new FaceImageVerificationClientAdapter(
                                    mFaceImageVerificationClient);

                    // A new underlying SDK object is created on every successful init and kept in
                    // a field.
                    mOldFaceVerificationSDK = new YituFaceVerificationSDK();

                    mLivenessDetectionFragment =
                            mOldFaceVerificationSDK.getLivenessDetectionFragment(
                                    mActivity, mUserInfo,
                                    oldDetectionParameter,
                                    verificationResultListenerAdapter,
                                    faceImageVerificationClientAdapter,
                                    autoStart);
                    // Session start and resource preparation run off the UI thread. The pair
                    // verification session is started only when the count is above 0, and always
                    // before prepareResource.
                    Thread initThread = new Thread(new Runnable() {
                        @Override public void run() {
                            try {
                                if (mFaceImageVerificationParameter
                                        .getPairVerificationNum() > 0) {
                                    mLivenessDetectionFragment.startPairVerificationSession();
                                }
                                mLivenessDetectionFragment.prepareResource();

                                // onFinish is reached only after both steps returned. An exception
                                // from either step posts onFail instead, so the listener is always
                                // called on the UI thread.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override public void run() {
                                        onInitializeFinishEventListener.onFinish();
                                    }
                                });
                            } catch (final Exception e) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override public void run() {
                                        onInitializeFinishEventListener.onFail(e);
                                    }
                                });
                            }
                        }
                    }, "SDKInitThread");
                    initThread.setUncaughtExceptionHandler(uncaughtExceptionHandler);
                    initThread.start();
                } catch (Exception e) {
                    // A failure while building the fragment is logged and reported through
                    // onFail. The state below still becomes INITED.
                    LogUtil.e(TAG, "初始化SDK时出现异常", e);
                    // This Runnable is already on the UI thread, so onFail is called directly
                    // rather than posted.
                    onInitializeFinishEventListener.onFail(e);
                }
            }
        });
        // Set right after posting, before the UI-thread work has built the fragment or reported
        // any failure.
        mSdkState = STATE_INITED;
    }

    /**
     * 启动SDK, 执行该函数后，用户才能进行操作。<p/>
     * 该函数需在{@link LivenessDetectionSDK#init(Activity, UserInfo, OnInitializeFinishEventListener, boolean)}之后
     * 调用。
     *
     * @throws Exception 该函数在{@link LivenessDetectionSDK#recycleFragment(LivenessDetectionFragment, Activity)}
     * 调用后被调用
     */
    public void start() throws Exception {
        // Calling before init or after start is logged and ignored rather than thrown. Only
        // INITED, or an unknown state, reaches fragment.start.
        switch (mSdkState) {
            case LivenessDetectionSDK.STATE_UNINITED:
                LogUtil.e(TAG, "SDK尚未初始化");
                return;
            case LivenessDetectionSDK.STATE_INITED:
                break;
            case LivenessDetectionSDK.STATE_STARTED:
                LogUtil.e(TAG, "SDK已start, 不再启动");
                return;
            default:
                LogUtil.e(TAG, "SDK状态异常");
                break;
        }
        // A null fragment, as when init's UI-thread work has not yet run or failed before
        // assignment, surfaces as NullPointerException and is rethrown as a checked Exception.
        // mSdkState then stays INITED.
        try {
            mLivenessDetectionFragment.start();
        } catch (NullPointerException e) {
            throw new Exception("Start()函数可能在recycleFragment之后被调用了，" +
                    "请检查集成方案或做相应处理", e);
        }
        mSdkState = LivenessDetectionSDK.STATE_STARTED;
    }

    /**
     * SDK销毁
     */
    public void shutdown() {
        // Only drops the static reference, so the next getInstance builds a fresh object in the
        // UNINITED state with default parameters. The old object's fragment and fields are not
        // released here; recycleFragment is what tears the fragment down.
        instance = null;
    }

    /**
     * 设置PreProcess参数
     *
     * @param imageProcessParameter 待设置的参数，值不允许为null
     * @throws NullPointerException 输入的参数不允许为null
     */
    public void setImageProcessParameter(
            ImageProcessParameter imageProcessParameter)
            throws NullPointerException {
        // All the setters follow one pattern: null throws, and a change made after the fragment
        // exists and is added to an activity is logged and ignored, leaving the old value.
        if (imageProcessParameter == null) {
            LogUtil.e(TAG,
                    "输入的参数不允许为null: setImageProcessParameter");
            throw new NullPointerException(
                    "输入的参数不允许为null: setImageProcessParameter");
        }
        // Before init has built a fragment, the null check lets the new value through.
        // isFragmentAdded asks only the fragment and ignores mActivity.
        if (mLivenessDetectionFragment != null && isFragmentAdded(
                mLivenessDetectionFragment, mActivity)) {
            LogUtil.e(TAG, "启动后无法更新参数: setImageProcessParameter");
            return;
        }
        mImageProcessParameter = imageProcessParameter;
    }

    /**
     * Returns the stored object itself, so changes made to it before init's UI work runs still
     * take effect.
     */
    public ImageProcessParameter getImageProcessParameter() {
        return mImageProcessParameter;
    }

    /**
     * 设置挑战动作序列生成器<p/>
     * NOTE: 当前版本不支持
     *
     * @param actionGeneratorIf 待设置挑战动作序列生成器
     * @throws IllegalArgumentException 本接口未实现
     */
    public void setActionGenerator(ActionGeneratorIf actionGeneratorIf)
            throws NullPointerException, IllegalStateException {
        // Always throws IllegalArgumentException, whatever the argument, including null.
        throw new IllegalArgumentException("本接口未实现");
    }

    /**
     * 设置图片比对客户端
     *
     * @param faceImageVerificationClient 待设置客户端参数，值不允许为null
     * @throws NullPointerException 输入的参数不允许为null
     */
    public void setFaceImageVerificationClient(
            FaceImageVerificationClientIf faceImageVerificationClient)
            throws NullPointerException {
        if (faceImageVerificationClient == null) {
            LogUtil.e(TAG, "输入的参数不允许为null");
            throw new NullPointerException(
                    "输入的参数不允许为null: setFaceImageVerificationClient");
        }
        if (mLivenessDetectionFragment != null && isFragmentAdded(
                mLivenessDetectionFragment, mActivity)) {
            LogUtil.e(TAG, "启动后无法更新参数: setFaceImageVerificationClient");
            return;
        }
        // Only the client stored when init's Runnable runs is wrapped in the adapter handed to the
        // fragment.
        mFaceImageVerificationClient = faceImageVerificationClient;
    }

    /**
     * 设置图片比对参数
     *
     * @param faceImageVerificationParameter 待设置FaceImageVerificationParameter参数，值不允许为null
     * @throws NullPointerException 输入的参数不允许为null
     */
    public void setFaceImageVerificationParameter(
            FaceImageVerificationParameter faceImageVerificationParameter)
            throws NullPointerException {
        if (faceImageVerificationParameter == null) {
            LogUtil.e(TAG, "输入的参数不允许为null");
            throw new NullPointerException(
                    "输入的参数不允许为null: setFaceImageVerificationParameter");
        }
        if (mLivenessDetectionFragment != null && isFragmentAdded(
                mLivenessDetectionFragment, mActivity)) {
            LogUtil.e(TAG, "启动后无法更新参数: setFaceImageVerificationParameter");
            return;
        }
        // getPairVerificationNum of this object decides both the action count and whether init
        // starts a pair verification session.
        mFaceImageVerificationParameter = faceImageVerificationParameter;
    }

    /**
     * 设置验证结果监听器
     *
     * @param verificationResultListener 待设置的验证结果监听器，值不允许为null
     * @throws NullPointerException 输入的参数不允许为null
     */
    public void setVerificationResultListener(VerificationResultListener verificationResultListener)
            throws NullPointerException {
        if (verificationResultListener == null) {
            LogUtil.e(TAG, "输入的参数不允许为null: setVerificationResultListener");
            throw new NullPointerException(
                    "输入的参数不允许为null: setVerificationResultListener");
        }
        if (mLivenessDetectionFragment != null && isFragmentAdded(
                mLivenessDetectionFragment, mActivity)) {
            LogUtil.e(TAG, "启动后无法更新参数: setVerificationResultListener");
            return;
        }
        // Must be set before init's UI work runs, because the adapter captures the listener then.
        // A later change is stored here but never reaches the built fragment.
        mVerificationResultListener = verificationResultListener;
    }

    /**
     * 设置cameraPreviewParameter参数，包括preview分辨率等
     *
     * @param cameraPreviewParameter 待设置CameraPreviewParameter参数，值不允许为null
     * @throws NullPointerException 输入的参数不允许为null
     */
    public void setCameraPreviewParameter(
            CameraPreviewParameter cameraPreviewParameter)
            throws NullPointerException {
        if (cameraPreviewParameter == null) {
            LogUtil.e(TAG, "输入的参数不允许为null: setCameraPreviewParameter");
            throw new NullPointerException(
                    "输入的参数不允许为null: setCameraPreviewParameter");
        }
        if (mLivenessDetectionFragment != null && isFragmentAdded(
                mLivenessDetectionFragment, mActivity)) {
            LogUtil.e(TAG, "启动后无法更新参数: setCameraPreviewParameter");
            return;
        }
        // Its back-camera flag, aspect ratio and maximum preview width are copied into the
        // underlying parameter during init.
        mCameraPreviewParameter = cameraPreviewParameter;
    }

    /**
     * The activity argument is not used. Returns null until init's UI-thread Runnable has built
     * the fragment.
     */
    public LivenessDetectionFragment getLivenessDetectionFragment(Activity activity)
            throws NullPointerException, IllegalArgumentException {
        return mLivenessDetectionFragment;
    }

    public void attachFragmentToActivity(LivenessDetectionFragment livenessDetectionFragment,
            Activity activity) throws NullPointerException, IllegalArgumentException {
        // Always throws RuntimeException, whatever the arguments.
        throw new RuntimeException("未实现");
    }

    /**
     * 从Activity中删除Fragment
     *
     * @param livenessDetectionFragment 待删除的Fragment
     * @param activity 调用此操作的Activity上下文
     * @throws NullPointerException 输入的livenessDetectionFragment参数为null
     */
    public void recycleFragment(LivenessDetectionFragment livenessDetectionFragment,
            Activity activity)
            throws NullPointerException {
        // The state resets to UNINITED before the fragment is touched. Called while UNINITED, it
        // only logs, so a second recycle does no work.
        switch (mSdkState) {
            case LivenessDetectionSDK.STATE_INITED:
            case LivenessDetectionSDK.STATE_STARTED:
                mSdkState = LivenessDetectionSDK.STATE_UNINITED;
                break;
            case LivenessDetectionSDK.STATE_UNINITED:
                LogUtil.w(TAG, "无Fragment资源可回收");
                return;
            default:
                LogUtil.e(TAG, "SDK状态异常");
                break;
        }

        // Removal happens only when the fragment is attached, and commitAllowingStateLoss lets it
        // commit even after the activity has saved its state. destory and clearing
        // CameraUtil.sContext run in both cases. A null fragment throws NullPointerException here,
        // after the state has already been reset.
        if (livenessDetectionFragment.isAdded()) {
            FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
            fragmentTransaction.remove(livenessDetectionFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        livenessDetectionFragment.destory();
        CameraUtil.sContext = null;
    }

    /**
     * 判断Fragment是否已添加到Activity
     *
     * @param livenessDetectionFragment 传入的Fragment
     * @param activity 调用此操作的Activity上下文
     * @return Fragment是否已添加
     * @throws NullPointerException 输入的参数不允许为null
     */
    public boolean isFragmentAdded(
            LivenessDetectionFragment livenessDetectionFragment, Activity activity)
            throws NullPointerException {
        // The activity argument is not used, and a null fragment throws NullPointerException.
        return livenessDetectionFragment.isAdded();
    }

    /**
     * 设置verifyType，The verification type: 0 (liveness detection only), 3 (Identity verification), 4 (Cross match)
     *
     * @param verifyType The verification type: 0 (liveness detection only), 3 (Identity verification), 4 (Cross match)
     */
    public void setVerifyType(int verifyType) {
        // 3 and 4 are stored in the static VERIFY_TYPE. 0 leaves VERIFY_TYPE as it is and instead
        // replaces the image verification parameter with one built from 0, passing through the
        // same null and already-added checks, so after the fragment is added it is ignored. Any
        // other value throws IllegalArgumentException.
        if (verifyType == 3) {
            ApplicationParameters.VERIFY_TYPE = verifyType;
        } else if (verifyType == 4) {
            ApplicationParameters.VERIFY_TYPE = verifyType;
        } else if (verifyType == 0) {
            setFaceImageVerificationParameter(new FaceImageVerificationParameter(0));
        } else {
            throw new IllegalArgumentException(
                    "verifyType只能是0(仅活体检测) 3(身份验证) 4(交叉比对)");
        }
    }

    public void setDebugTextHint(boolean show) {
        // Writes a process-wide static flag rather than instance state, so it applies to every
        // instance, including one made after shutdown.
        ApplicationParameters.SHOW_DEBUG_TEXT = show;
    }
}
