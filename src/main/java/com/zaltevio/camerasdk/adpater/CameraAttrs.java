/*
 * Loads per-device camera quirk settings into the public fields of one shared instance. init
 * stores the context, the files directory and a private SharedPreferences. While the stored "need
 * parse" flag is still true (its default), init reads an XML document through decodeXML, copies
 * the attributes of the elements matching this device into the preferences with parseXML, and then
 * loadValueFromPref copies those preferences into the fields. checkVersion later asks a server for
 * a newer configuration on a worker thread, downloads and unzips it, parses it again, and posts
 * the field reload plus a finish message to the caller's Handler. init must run before
 * checkVersion or getCameraModelPref, because both depend on state that init sets.
 */
package com.zaltevio.camerasdk.adpater;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CameraAttrs {
    private final static String TAG = CameraAttrs.class.getSimpleName();

    /**
     * Created eagerly when the class is initialized. The private constructor means this is the
     * only instance, so every caller sees the same fields.
     */
    private static final CameraAttrs INSTANCE = new CameraAttrs();

    public static CameraAttrs getInstance() {
        return INSTANCE;
    }

    private CameraAttrs() {
    }

    public static final int MSG_CHECK_ADAPT_VERSION_START = 0x1389;
    /**
     * checkVersion sends this code to the caller's Handler after the fields have been reloaded
     * from a newly downloaded configuration. It is sent on that success path alone, so a caller
     * that waits for it receives nothing when the check finds no update or fails.
     */
    public static final int MSG_CHECK_ADAPT_VERSION_FINISH = 0x138a;

    /**
     * Holds the configuration version reported to the server. A missing value reads as "0", so the
     * first check on a device always sends "0".
     */
    private static final String KEY_VERSION = "xml_version";
    /**
     * Stays true, including when absent, until parseXML meets an element named exactly like the
     * device type. After that, init skips decodeXML and parseXML on later starts and relies on the
     * values already stored.
     */
    private static final String KEY_NEED_PARSE_XML = "is_need_parse_xml";

    public static final String KEY_CAMERASDK_DISABLE = "pref_camerasdk_disable";
    /**
     * Of these three public members, this class writes only KEY_CAMERASDK_DISABLE, in
     * loadValueFromPref, and it never sets that key back to false.
     */
    public static final String KEY_CAMERASDK_FAILED_TIMES = "pref_camerasdk_open_failed_times";
    public static final int CAMERASDK_FAILED_THRESHOLD = 4;

    /**
     * Returned for every rotation field whose key has no stored int, so -1 means that no override
     * exists for that orientation.
     */
    public static final int DEGREE_INVALIDATE = -1;
    public static final int DEGREE_0 = 0;
    public static final int DEGREE_90 = 90;
    public static final int DEGREE_180 = 180;
    public static final int DEGREE_270 = 270;

    /**
     * mContext, mXmlDir and mCameraMatchPref are assigned only in init. Before init runs, every
     * method that touches them fails.
     */
    private Context mContext;
    /**
     * Always ends with "/", so file names can be appended directly, as in the download path and in
     * the file check inside decodeXML.
     */
    private String mXmlDir;
    private SharedPreferences mCameraMatchPref;

    /**
     * The download target inside mXmlDir. checkVersion unzips it into the same directory.
     */
    private static final String ZIP_FILE_NAME = "phone_attrs_config.zip";
    private static final String XML_FILE_NAME = "encrypt_phone_attrs_config.dat";
    private static final String XML_FILE_NAME_DEBUG = "phone_attrs_config.xml";

    /**
     * Chosen once, from CameraConfig.TEST_URL, when the singleton is constructed. A later change
     * to that flag does not affect this instance.
     */
    private String mRequestUrl = CameraConfig.TEST_URL ? "http://203.0.113.10/services/cameraCoreSvr.php" : "http://camera-config.example/services/cameraCoreSvr.php";

    /**
     * Must run before the other methods. It sets up the shared state, parses only when the flag
     * allows it, and always loads the fields from preferences.
     */
    public void init(Context context) {
        LogUtils.i(TAG, "[init] + BEGIN");
        mContext = context;
        // getFilesDir is app-private storage, and checkVersion writes the downloaded and unzipped
        // configuration there.
        mXmlDir = context.getFilesDir().toString() + "/";
        mCameraMatchPref = mContext.getSharedPreferences(CameraConfig.getCameraAdapterPrefName(mContext), Context.MODE_PRIVATE);

        // The default of true means the first start on a device parses. The flag is cleared only
        // once a matching device element has been committed.
        if (mCameraMatchPref.getBoolean(KEY_NEED_PARSE_XML, true)) {
            // decodeXML returns null when reading fails. parseXML then logs the problem and
            // returns, leaving the preferences as they were.
            String sourceString = decodeXML();
            parseXML(sourceString);
        }
        // Runs whether or not parsing happened, because the preferences keep the values stored by
        // an earlier start.
        loadValueFromPref();
        logValues();
        LogUtils.i(TAG, "[init] + END");
    }

    /**
     * Returns the same SharedPreferences instance that the fields are read from, or null if init
     * has not run yet.
     */
    public SharedPreferences getCameraModelPref() {
        return (mCameraMatchPref);
    }

    /**
     * Returns at once. The network request, download, unzip and parse all run on a new Thread, and
     * only the field reload is posted back through the Handler.
     */
    public void checkVersion(final Handler handler, final String packageName, final String appId, final String appVersion) {
        LogUtils.i(TAG, "[checkVersion] + BEGIN");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The version that was stored when the last download succeeded, or "0" if none
                // has.
                String currentVer = mCameraMatchPref.getString(KEY_VERSION, "0");
                LogUtils.d(TAG, "[checkVersion] currentVer = " + currentVer);
                String jsonStr = NetworkUtils.checkConfigVersion(mRequestUrl, packageName, currentVer, appId, appVersion);
                // A null or empty response ends the check quietly. The current fields and
                // preferences stay as they are.
                if (TextUtils.isEmpty(jsonStr))
                    return;
                LogUtils.d(TAG, "[checkVersion] jsonStr = " + jsonStr);
                try {
                    JSONObject result = new JSONObject(jsonStr);
                    // getString throws JSONException when the key is missing. The catch below then
                    // ends the check, so "ret", "camCoreConfUrl" and "curCamCoreVersion" are all
                    // required.
                    String retStr = result.getString("ret");
                    LogUtils.d(TAG, "[checkVersion] retStr = " + retStr);
                    // Any value other than "1" means there is no update to apply.
                    if (retStr.equals("1")) {
                        String urlStr = result.getString("camCoreConfUrl");
                        LogUtils.d(TAG, "[checkVersion] urlStr = " + urlStr);
                        String verStr = result.getString("curCamCoreVersion");
                        LogUtils.d(TAG, "[checkVersion] verStr = " + verStr);

                        String storageName = mXmlDir + ZIP_FILE_NAME;
                        // The download and the unzip must both succeed. If either fails, the
                        // version is not advanced and no message is sent.
                        if (NetworkUtils.httpDownloadFile(urlStr, storageName)) {
                            if (NetworkUtils.unZip(storageName, mXmlDir)) {
                                LogUtils.d(TAG, "[checkVersion] storageName = " + storageName + ", mXmlDir = " + mXmlDir);
                                // The new version is stored before the new file is parsed, so a
                                // later check reports this version even if parseXML finds no
                                // matching element.
                                SharedPreferences.Editor editor = mCameraMatchPref.edit();
                                editor.putString(KEY_VERSION, verStr);
                                editor.apply();

                                // This runs on the worker thread, and parseXML writes its
                                // preferences there with commit. The fields themselves are changed
                                // only inside the posted Runnable.
                                String sourceString = decodeXML();
                                parseXML(sourceString);
                                // Posting to the Handler makes the fields change on that Handler's
                                // thread, and the finish message is queued only after they have
                                // been reloaded.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadValueFromPref();
                                        logValues();

                                        handler.sendEmptyMessage(MSG_CHECK_ADAPT_VERSION_FINISH);
                                    }
                                });
                            }
                        }
                    }
                } catch (JSONException e) {
                    // the current configuration is kept
                }
            }
        }).start();
        LogUtils.i(TAG, "[checkVersion] + END");
    }

    // Encoded character data read by decodeString
    private static final short[] ENCODED_STRINGS = {40, 10, -6, -79, -14, -34, -8, -16, -32, -19, -44, -6, -31, -16, -24, -32, -29,
            -21, -4, -23, -25, -22, -43, -19, -11, -24, -31, -20, -25, -80, 31, -26, -4, -19, -9, -59, -3, -20, -27,
            -42, 8, 10, -54, -6, -20, -23, -18, -18, -30, -2, -38, -6, -22, -37, -36, -34, -24, -6, -84, -12, -34, 14,
            -14, -33, -32, -2, -44, 0, -97, 30, -8, -16, -32, -19, -28, -88, -2, 15, -16, -31, -26, -10, -32, -2, -44,
            0, -97, 30, -8, -16, -32, -19, -28, -88, 46, -26, -34, -25, -76, 4, 22, -61, -6, -6, -40, -11, -31, -8, -38,
            -10, -54, 6, -34, -25, -32, -2, -44, -74, 46, -37, -25, -5, -26, -32, -12, -18, -98, 6, 3, -3, -120, 44,
            -101, -111, 178, -120, 65, -44, -223, 210, -6, -226, -72, 226, -170, -13, -27, -57, -12, -23, -26, -19, -35,
            -19, -18, -13, -41, -22, -13, -30, -57, 7, -11, -31, -10, -40, -37, -38, -16, -22, -34, -14, -31, -16, -24,
            -32, -29, -21, -4, -23, -25, -22, -43, -19, -11, -24, -31, -20, -25, -80, 51, -34, -24, -19, -9, -24, -21,
            -15, -61, 28, -38, -26, -43, 6, -18, -42, -4, -38, -67, -32, -22, -32, -2, -44, -74, 46, -37, -25, -5, -26,
            -32, -12, -18, -98, 46, -26, -34, -25, -76, -4, 20, -28, -15, -20, -32, -12, -35, -18, -52, -6, -6, -40,
            -11, -31, -8, -38, -10, -54, 6, -34, -25, -18, 97, -67, -109, 73, -162, 56, -86, -66, 124, -115, -132, 190,
            -74, -155, -11, -26, -24, -17, -72, 7, -11, -50, 6, -18, -42, -4, -38, -67, -32, -11, -26, -24, -17, -70,
            28, -38, -26, -43, 6, -18, -42, -4, -38, -76, -25, -8, -73, 32, -28, -38, -9, -10, -33, -9, -26, -29, -28,
            -77, 30, -11, -24, -17, -38, -14, -17, -93, 45, -36, -9, -92, -4, 27, -23, -37, -8, -62, -3, -10, -36, -17,
            -25, -10, -32, -2, -44, 0, -97, 30, -8, -16, -32, -19, -28, -88, -2, 15, -16, -31, -26, -10, -64, 14, -21,
            -18, -24, -56, 10, -25, -36, -27, -11, -24, -21, -15, -63, 7, -11, -50, 6, -18, -42, -4, -38, -75, -16, -31,
            -18, -28, -12, -11, -26, -24, -17, -69, 15, -34, -5, -34, -49, 10, -69, 29, -24, -28, -24, -21, -15, -63, 7,
            -11, -50, 6, -18, -42, -4, -38, -74, -18, -30, -25, -8, -66, 14, -18, -22, -42, -10, -34, -21, -18, -13,
            -41, -22, -13, -30, -54, 18, -35, -5, -25, -61, 11, -34, -22, -32, -2, -44, 0, -97, 30, -8, -16, -32, -19,
            -28, -88, 46, -26, -34, -25, -76, 14, -5, -25, -8, -36, -8, -64, 3, -3, -61, 6, -34, -25};
    /**
     * The base value for many decodeString arguments. For example, decodeSeed - 5 is 127, and
     * decodeSeed | 0x11 is 149 (132 is binary 10000100, 0x11 is 10001). Changing it changes every
     * key built from it.
     */
    private static int decodeSeed = 132;

    /**
     * Built while the class is being initialized. This works because ENCODED_STRINGS and
     * decodeSeed are declared above, so they already hold their values. Moving these declarations
     * above them would let decodeString run with a null array and a seed of 0.
     */
    private static String disableCameraSDKKey = decodeString((short) (decodeSeed - 5), (byte) -ENCODED_STRINGS[20], (short) (decodeSeed | 0x11));
    /**
     * Each key must match an XML attribute name, because parseXML stores every attribute under its
     * own name and loadValueFromPref reads the values back by these names.
     */
    private static String readCamNumExceptionKey = "readCamNumException";

    private static String disableFrontCameraKey = "disableFrontCamera";
    private static String beBlurredPreviewAfterTakePicKey = "beBlurredPreviewAfterTakePic";
    private static String beBlurredPicAfterTakePicKey = "beBlurredPicAfterTakePic";
    private static String usedPreciseScreenRatioKey = "usedPreciseScreenRatio";

    private static String disableBackFlashModeKey = "disableBackFlashMode";
    private static String frontFlashModeExceptionKey = "frontFlashModeException";
    private static String frontFlashNoAutoKey = decodeString((short) (ENCODED_STRINGS[260] + 1), (byte) -ENCODED_STRINGS[20], 376);
    private static String backFlashModeExceptionKey = "backFlashModeException";
    private static String backFlashNoOnKey = "backFlashNoOn";
    private static String backFlashNoAutoKey = "backFlashNoAuto";

    private static String disableFocusModeKey = decodeString((short) (decodeSeed - 5), (byte) -ENCODED_STRINGS[20], 416);
    private static String disableFocusModeContinuousPictureKey = "disableFocusModeContinuousPicture";
    private static String disableAutoFocusDoubleKey = "disableAutoFocusDouble";

    /**
     * Every rotation key ends in "0" (0, 90, 180 and 270 all end that way). parseXML relies on
     * that ending to store these attributes as ints, while attributes with any other ending are
     * stored as booleans.
     */
    private static String frontCamRotate0Key = "frontCamRotate0";
    private static String frontCamRotate90Key = decodeString((short) (ENCODED_STRINGS[260] + 1), (byte) -ENCODED_STRINGS[20], 261);
    private static String frontCamRotate180Key = "frontCamRotate180";
    private static String frontCamRotate270Key = "frontCamRotate270";
    private static String backCamRotate0Key = "backCamRotate0";
    private static String backCamRotate90Key = "backCamRotate90";
    private static String backCamRotate180Key = decodeString((short) (decodeSeed - 3), (byte) -ENCODED_STRINGS[20], 358);
    private static String backCamRotate270Key = decodeString((short) (decodeSeed - 3), (byte) -ENCODED_STRINGS[20], (short) (decodeSeed | 0x103));

    private static String frontExifRotate0Key = decodeString((short) (ENCODED_STRINGS[260] + 1), (byte) -ENCODED_STRINGS[20], 276);
    private static String frontExifRotate90Key = "frontExifRotate90";
    private static String frontExifRotate180Key = "frontExifRotate180";
    private static String frontExifRotate270Key = "frontExifRotate270";
    private static String backExifRotate0Key = "backExifRotate0";
    private static String backExifRotate90Key = decodeString((short) (decodeSeed - 3), (byte) -ENCODED_STRINGS[20], (short) ENCODED_STRINGS[263]);
    private static String backExifRotate180Key = "backExifRotate180";
    private static String backExifRotate270Key = "backExifRotate270";
    private static String frontCamFlipHKey = "frontCamFlipH";

    private static String disableFrontExposureKey = "disableFrontExposure";
    private static String disableBackExposureKey = "disableBackExposure";
    private static String frontExposureStepOneKey = "frontExposureStepOne";
    private static String backExposureStepOneKey = "backExposureStepOne";
    private static String beBlurredWhilePreviewSizeIs980Key = "beBlurredWhilePreviewSizeIs980";

    private static String cannotFlashWhileAutoFocusKey = "cannotFlashWhileAutoFocus";
    private static String cannotSetSurfaceHolderNullKey = "cannotSetSurfaceHolderNull";
    private static String frontCamCannotRotateKey = "frontCamCannotRotate";
    private static String readExifFlashModeAbnormalKey = "readExifFlashModeAbnormal";
    private static String readMaxNumMeteringAreasAbnormalKey = "readMaxNumMeteringAreasAbnormal";
    private static String readMaxNumFocusAreasAbnormalKey = "readMaxNumFocusAreasAbnormal";
    private static String cannotStopPreviewWhileCreateOrResumeKey = "cannotStopPreviewWhileCreateOrResume";
    private static String cannotRotatePreviewKey = "cannotRotatePreview";
    private static String cannotWriteFlashStatusWhileFlashOnKey = "cannotWriteFlashStatusWhileFlashOn";
    private static String beScaledWhileFrontFullScreenKey = "beScaledWhileFrontFullScreen";
    private static String cannotFlashWhileFlashOnKey = "cannotFlashWhileFlashOn";
    private static String cannotCloseFlashAfterSetFlashOnKey = "cannotCloseFlashAfterSetFlashOn";
    private static String beScaledWhileBackFullScreenKey = "beScaledWhileBackFullScreen";
    private static String backCamCannotRotateKey = "backCamCannotRotate";
    private static String readSupportedFlashModesExcWhileSenseNightKey = "readSupportedFlashModesExcWhileSenseNight";
    private static String readSupportedSenseModesNullKey = "readSupportedSenseModesNullKey";
    private static String beBluuredPreviewWhileAutofocusKey = "beBluuredPreviewWhileAutofocus";
    private static String cannotCloseFlashAfterSetFlashAutoKey = "cannotCloseFlashAfterSetFlashAuto";
    private static String hasShutterVoiceKey = "hasShutterVoice";
    private static String hasShutterVoiceWhenMuteKey = "hasShutterVoiceWhenMute";
    private static String cannotUseStartSmoothZoomKey = "cannotUseStartSmoothZoom";
    private static String cannotWriteFlashExifKey = "cannotWriteFlashExif";

    /**
     * These are boxed Booleans that start as false. loadValueFromPref overwrites them from the
     * preferences, with false as the default for any missing key.
     */
    public Boolean disableCameraSDK = false;
    public Boolean readCamNumException = false;
    public Boolean disableBackCamera = false;
    public Boolean disableFrontCamera = false;
    public Boolean usedPreciseScreenRatio = false;
    public Boolean beBlurredPreviewAfterTakePic = false;
    public Boolean beBlurredPicAfterTakePic = false;

    public Boolean disableBackFlashMode = false;
    public Boolean frontFlashModeException = false;
    public Boolean frontFlashNoAuto = false;
    public Boolean backFlashModeException = false;
    public Boolean backFlashNoOn = false;
    public Boolean backFlashNoAuto = false;

    public Boolean disableFocusMode = false;
    public Boolean disableAutoFocusDouble = false;
    public Boolean disableFocusModeContinuousPicture = false;

    /**
     * Rotation overrides in degrees. They stay DEGREE_INVALIDATE until a matching element supplies
     * an int for the key.
     */
    public int frontCamRotate0 = DEGREE_INVALIDATE;
    public int frontCamRotate90 = DEGREE_INVALIDATE;
    public int frontCamRotate180 = DEGREE_INVALIDATE;
    public int frontCamRotate270 = DEGREE_INVALIDATE;
    public int backCamRotate0 = DEGREE_INVALIDATE;
    public int backCamRotate90 = DEGREE_INVALIDATE;
    public int backCamRotate180 = DEGREE_INVALIDATE;
    public int backCamRotate270 = DEGREE_INVALIDATE;

    public int frontExifRotate0 = DEGREE_INVALIDATE;
    public int frontExifRotate90 = DEGREE_INVALIDATE;
    public int frontExifRotate180 = DEGREE_INVALIDATE;
    public int frontExifRotate270 = DEGREE_INVALIDATE;
    public int backExifRotate0 = DEGREE_INVALIDATE;
    public int backExifRotate90 = DEGREE_INVALIDATE;
    public int backExifRotate180 = DEGREE_INVALIDATE;
    public int backExifRotate270 = DEGREE_INVALIDATE;
    public Boolean frontCamFlipH = false;

    public Boolean disableFrontExposure = false;
    public Boolean disableBackExposure = false;
    public Boolean frontExposureStepOne = false;
    public Boolean backExposureStepOne = false;

    public Boolean cannotFlashWhileAutoFocus = false;
    public Boolean cannotFlashWhileFlashOn = false;
    public Boolean readExifFlashModeAbnormal = false;
    public Boolean backCamCannotRotate = false;
    public Boolean frontCamCannotRotate = false;
    public Boolean cannotRotatePreview = false;
    public Boolean readMaxNumMeteringAreasAbnormal = false;
    public Boolean readMaxNumFocusAreasAbnormal = false;
    public Boolean cannotStopPreviewWhileCreateOrResume = false;
    public Boolean cannotSetSurfaceHolderNull = false;
    public Boolean cannotWriteFlashStatusWhileFlashOn = false;
    public Boolean cannotWriteFlashExif = false;
    public Boolean readSupportedFlashModesExcWhileSenseNight = false;
    public Boolean readSupportedSenseModesNull = false;
    public Boolean hasShutterVoice = false;
    public Boolean hasShutterVoiceWhenMute = false;
    public Boolean cannotUseStartSmoothZoom = false;

    public Boolean beScaledWhileFrontFullScreen = false;
    public Boolean beScaledWhileBackFullScreen = false;

    /**
     * Returns the configuration text, or null when reading fails. In release mode it reads either
     * a file in mXmlDir or a packaged asset, and then passes the stream to
     * FileEncryptUtils.decryptFile. In debug mode it reads a different asset directly as text. The
     * outer catch rethrows anything that escapes the inner one through rethrow, without wrapping
     * it.
     */
    private String decodeXML() {
        try {
            LogUtils.i(TAG, "[decodeXML] + BEGIN");
            InputStream fileStream = null;
            AssetManager am = mContext.getAssets();
            String sourceString = null;

            try {
                // PARSE_XML_DEBUG_MODE chooses between the two branches. The asset branch of
                // release mode and the whole debug branch build the same reflective stream
                // pipeline; they differ in the asset name, specText and paramBytes.
                if(!CameraConfig.PARSE_XML_DEBUG_MODE) {
                    // A file with this name in mXmlDir, such as one left by checkVersion's unzip,
                    // takes precedence over the packaged asset.
                    if (new File(mXmlDir + decodeString(126, (byte) ENCODED_STRINGS[433], (short) (ENCODED_STRINGS[67] - 1))).exists()) {
                        LogUtils.i(TAG, "parseXML(release mode) from " + mXmlDir + decodeString(126, (byte) ENCODED_STRINGS[433], (short) (ENCODED_STRINGS[67] - 1)));
                        // This stream is not wrapped. It goes straight to
                        // FileEncryptUtils.decryptFile, unlike the asset stream, which is wrapped
                        // first and then passed to decryptFile.
                        fileStream = new FileInputStream(new File(mXmlDir + decodeString(126, (byte) ENCODED_STRINGS[433], (short) (ENCODED_STRINGS[67] - 1))));
                    } else {
                        LogUtils.i(TAG, "parseXML(release mode) from assets");
                        // Opens the asset and wraps it in a stream built through reflection
                        String assetName = decodeString(126, (byte) ENCODED_STRINGS[433], (short) (ENCODED_STRINGS[67] - 1));
                        Object assetStream;
                        try {
                            // The method is invoked on the AssetManager with assetName, and its
                            // result becomes the source stream for the wrapping constructor
                            // further down. Method.invoke and Constructor.newInstance report
                            // failures as InvocationTargetException, so each catch rethrows the
                            // cause to surface the underlying exception.
                            assetStream = Class.forName(decodeString((short) (decodeSeed - 2), (byte) -ENCODED_STRINGS[34], 298))
                                    .getMethod(decodeString(116, (byte) -ENCODED_STRINGS[53], (short) (decodeSeed | 0x20)), String.class)
                                    .invoke(am, assetName);
                        } catch (Throwable e) {
                            throw e.getCause();
                        }
                        String transformName = decodeString((short) -ENCODED_STRINGS[256], (byte) -ENCODED_STRINGS[14], (short) ENCODED_STRINGS[199]);
                        String transformOption = decodeString(161, (byte) (ENCODED_STRINGS[0] - 1), (short) (decodeSeed | 0x49));
                        Object transform;
                        try {
                            // A static method that takes two Strings, invoked with a null
                            // receiver. It returns the transform object that the wrapping stream
                            // below reads through.
                            transform = Class.forName(decodeString(121, (byte) ENCODED_STRINGS[100], (short) -ENCODED_STRINGS[35]))
                                    .getMethod(decodeString((short) ENCODED_STRINGS[260], (byte) ENCODED_STRINGS[69], (short) (decodeSeed | 0x112)),
                                    String.class, String.class).invoke(null, transformName, transformOption);
                        } catch (Throwable e) {
                            throw e.getCause();
                        }
                        String charsetName = decodeString(154, (byte) ENCODED_STRINGS[30], (short) (decodeSeed | 8));
                        String specText = decodeString((short) ENCODED_STRINGS[67], (byte) -ENCODED_STRINGS[20], (short) ((byte) -ENCODED_STRINGS[20] | 0x64));
                        Object specBytes;
                        try {
                            // A String method invoked on specText with charsetName. Its result is
                            // passed as the byte[] argument of the constructor below.
                            specBytes = String.class.getMethod(decodeString((short) ENCODED_STRINGS[260], (byte) -ENCODED_STRINGS[63], (short) ((byte) -ENCODED_STRINGS[63] | 0x102)), String.class)
                                    .invoke(specText, charsetName);
                        } catch (Throwable e) {
                            throw e.getCause();
                        }
                        String specAlgorithm = decodeString((short) -ENCODED_STRINGS[256], (byte) -ENCODED_STRINGS[50], (short) (decodeSeed | 0x38));
                        Object spec;
                        try {
                            // Built from specBytes and specAlgorithm through a constructor that
                            // takes (byte[], String). The result is passed as the second argument
                            // of the setup call on transform.
                            spec = Class.forName(decodeString(121, (byte) ENCODED_STRINGS[1], (short) ((byte) ENCODED_STRINGS[1] | 0x1a5)))
                                    .getDeclaredConstructor(byte[].class, String.class).newInstance(specBytes, specAlgorithm);
                        } catch (Throwable e) {
                            throw e.getCause();
                        }
                        byte[] paramBytes = {86, -90, 31, -21, 38, 62, 57, -26, -104, 62, 97, -61, 115, -21, 118, 28};
                        // The upper four bits of the first byte pick which byte is overwritten
                        // before use: 86 >>> 4 is 5, so paramBytes[5] becomes 5 | 0x1a, which is
                        // 31. Editing paramBytes[0] therefore moves that write.
                        int index = paramBytes[0] >>> 4;
                        paramBytes[index] = (byte) (index | 0x1a);
                        Object paramSpec;
                        try {
                            // Wrapping paramBytes in an Object[] makes the array arrive as the
                            // single constructor argument.
                            paramSpec = Class.forName(decodeString(121, (byte) ENCODED_STRINGS[40], (short) -ENCODED_STRINGS[309]))
                                    .getDeclaredConstructor(byte[].class).newInstance(new Object[]{paramBytes});
                        } catch (Throwable e) {
                            throw e.getCause();
                        }
                        try {
                            Class<?> transformClass = Class.forName(decodeString(121, (byte) ENCODED_STRINGS[100], (short) -ENCODED_STRINGS[35]));
                            String initMethodName = decodeString(122, (byte) -ENCODED_STRINGS[53], (short) ((byte) -ENCODED_STRINGS[53] | 0x150));
                            // The setup method is looked up by exact parameter types (int, and two
                            // classes loaded by name). The objects passed must be instances of
                            // those classes, or invoke fails.
                            Class[] paramTypes = new Class[3];
                            paramTypes[0] = int.class;
                            paramTypes[1] = Class.forName(decodeString(121, (byte) -ENCODED_STRINGS[14], (short) -ENCODED_STRINGS[254]));
                            paramTypes[2] = Class.forName(decodeString(121, (byte) ENCODED_STRINGS[67], (short) ((byte) ENCODED_STRINGS[67] | 0xce)));
                            // The setup call must come before the wrapping stream is built,
                            // because that stream reads through transform as it is configured
                            // here.
                            transformClass.getMethod(initMethodName, paramTypes).invoke(transform, 2, spec, paramSpec);
                        } catch (Throwable e) {
                            throw e.getCause();
                        }
                        try {
                            // The wrapping stream is constructed from (InputStream, transform
                            // class). Reading fileStream pulls bytes from assetStream and passes
                            // them through transform.
                            fileStream = (InputStream) Class.forName(decodeString(121, (byte) ENCODED_STRINGS[433], 329))
                                    .getDeclaredConstructor(InputStream.class,
                                    Class.forName(decodeString(121, (byte) ENCODED_STRINGS[100], (short) -ENCODED_STRINGS[35])))
                                    .newInstance(assetStream, transform);
                        } catch (Throwable e) {
                            throw e.getCause();
                        }
                    }
                    // new String(byte[]) uses the platform default charset on the bytes returned
                    // by decryptFile.
                    sourceString = new String(FileEncryptUtils.decryptFile(fileStream));
                    LogUtils.i(TAG, "parseXML(release mode) sourceString = " + sourceString);
                }
                else {
                    // Opens the asset and wraps it in a stream built through reflection
                    String assetName = decodeString((short) -ENCODED_STRINGS[261], (byte) -ENCODED_STRINGS[9], (short) (decodeSeed | 0x23));
                    Object assetStream;
                    try {
                        assetStream = Class.forName(decodeString((short) (decodeSeed - 2), (byte) -ENCODED_STRINGS[34], 298))
                                .getMethod(decodeString(116, (byte) -ENCODED_STRINGS[53], (short) (decodeSeed | 0x20)), String.class)
                                .invoke(am, assetName);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    String transformName = decodeString((short) -ENCODED_STRINGS[256], (byte) -ENCODED_STRINGS[14], (short) ENCODED_STRINGS[199]);
                    String transformOption = decodeString(161, (byte) (ENCODED_STRINGS[0] - 1), (short) (decodeSeed | 0x49));
                    Object transform;
                    try {
                        transform = Class.forName(decodeString(121, (byte) ENCODED_STRINGS[100], (short) -ENCODED_STRINGS[35]))
                                .getMethod(decodeString((short) ENCODED_STRINGS[260], (byte) ENCODED_STRINGS[69], (short) (decodeSeed | 0x112)),
                                String.class, String.class).invoke(null, transformName, transformOption);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    String charsetName = decodeString(154, (byte) ENCODED_STRINGS[30], (short) (decodeSeed | 8));
                    String specText = decodeString((short) -ENCODED_STRINGS[126], (byte) -ENCODED_STRINGS[20], (short) (decodeSeed | 0x72));
                    Object specBytes;
                    try {
                        specBytes = String.class.getMethod(decodeString((short) ENCODED_STRINGS[260], (byte) -ENCODED_STRINGS[63], (short) ((byte) -ENCODED_STRINGS[63] | 0x102)), String.class)
                                .invoke(specText, charsetName);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    String specAlgorithm = decodeString((short) -ENCODED_STRINGS[256], (byte) -ENCODED_STRINGS[50], (short) (decodeSeed | 0x38));
                    Object spec;
                    try {
                        spec = Class.forName(decodeString(121, (byte) ENCODED_STRINGS[1], (short) ((byte) ENCODED_STRINGS[1] | 0x1a5)))
                                .getDeclaredConstructor(byte[].class, String.class).newInstance(specBytes, specAlgorithm);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    byte[] paramBytes = {-87, 113, 101, -94, -76, 18, -23, -73, -63, -23, 5, 99, -61, -125, -111, 117};
                    // Here the low three bits of the first byte pick the index: -87 & 7 is 1, so
                    // paramBytes[1] becomes 1 | 0x3c, which is 61.
                    int index = paramBytes[0] & 7;
                    paramBytes[index] = (byte) (index | 0x3c);
                    Object paramSpec;
                    try {
                        paramSpec = Class.forName(decodeString(121, (byte) ENCODED_STRINGS[40], (short) -ENCODED_STRINGS[309]))
                                .getDeclaredConstructor(byte[].class).newInstance(new Object[]{paramBytes});
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    try {
                        Class<?> transformClass = Class.forName(decodeString(121, (byte) ENCODED_STRINGS[100], (short) -ENCODED_STRINGS[35]));
                        String initMethodName = decodeString(122, (byte) -ENCODED_STRINGS[53], (short) ((byte) -ENCODED_STRINGS[53] | 0x150));
                        Class[] paramTypes = new Class[3];
                        paramTypes[0] = int.class;
                        paramTypes[1] = Class.forName(decodeString(121, (byte) -ENCODED_STRINGS[14], (short) -ENCODED_STRINGS[254]));
                        paramTypes[2] = Class.forName(decodeString(121, (byte) ENCODED_STRINGS[67], (short) ((byte) ENCODED_STRINGS[67] | 0xce)));
                        transformClass.getMethod(initMethodName, paramTypes).invoke(transform, 2, spec, paramSpec);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    try {
                        fileStream = (InputStream) Class.forName(decodeString(121, (byte) ENCODED_STRINGS[433], 329))
                                .getDeclaredConstructor(InputStream.class,
                                Class.forName(decodeString(121, (byte) ENCODED_STRINGS[100], (short) -ENCODED_STRINGS[35])))
                                .newInstance(assetStream, transform);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    // The debug branch turns the wrapped stream into text without calling
                    // decryptFile.
                    sourceString = IOUtils.toString(fileStream);
                    LogUtils.i(TAG, "parseXML(debug mode) sourceString = " + sourceString);
                }
            } catch (Exception e) {
                // Any Exception, including a rethrown cause, is only printed. sourceString stays
                // null if the failure happens before it is assigned, and parseXML then treats the
                // text as empty.
                e.printStackTrace();
            } finally {
                // Closes whichever stream reached fileStream. In the asset branches that is the
                // wrapping stream, not assetStream itself.
                if (fileStream != null) {
                    IOUtils.closeQuietly(fileStream);
                }
            }

            LogUtils.i(TAG, "[decodeXML] + END");
            return sourceString;
        } catch (Throwable e) {
            // Reached by throwables that are not Exceptions, such as Errors rethrown from a
            // reflective cause. rethrow passes them on unchanged.
            throw rethrow(e);
        }
    }

    /**
     * Writes the attributes of the matching elements into mCameraMatchPref through one Editor.
     * Those writes are committed only after an element whose name equals the device type name has
     * been seen.
     */
    private void parseXML(String sourceString) {
        LogUtils.i(TAG, "[parseXML] + BEGIN");

        // Covers both null and "", so a failed decodeXML leaves the preferences untouched.
        if (TextUtils.isEmpty(sourceString)) {
            LogUtils.e(TAG, "[parseXML] sourceString is empty");
            return;
        }
        try {
            XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = pullFactory.newPullParser();
            xmlPullParser.setInput(new StringReader(sourceString));
            int eventType = xmlPullParser.getEventType();
            // A single editor collects every write. When several elements set the same attribute,
            // the one that comes later in the document wins.
            SharedPreferences.Editor edit = mCameraMatchPref.edit();
            Boolean parseFlag = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        String startTagName = xmlPullParser.getName();
                        // Recomputed at every start tag. For a device type "ABC" and a
                        // Build.DISPLAY of "v1.2 beta", productName is "ABC_V1.2_BETA".
                        final String deviceTypeName = DeviceInstance.getInstance().getDeviceTypeName();
                        final String productName = deviceTypeName + "_" + Build.DISPLAY.replace(" ", "_").toUpperCase();
                        // An exact match on the device type applies the attributes and sets
                        // parseFlag, which allows the commit below.
                        if (startTagName.equals(deviceTypeName)) {
                            final int count = xmlPullParser.getAttributeCount();
                            for(int i =0;i < count; i++){
                                String name = xmlPullParser.getAttributeName(i);
                                String value = xmlPullParser.getAttributeValue(i);
                                // Attributes ending in "0" are stored as ints. Integer.parseInt
                                // throws NumberFormatException on a non-numeric value, and the
                                // catches below do not handle it, so it reaches the caller of
                                // parseXML.
                                if(name.endsWith("0")) {
                                    edit.putInt(name, Integer.parseInt(value));
                                }
                                else {
                                    // Boolean.parseBoolean gives true only for "true", ignoring
                                    // case. Any other text, including an empty value, is stored as
                                    // false.
                                    edit.putBoolean(name, Boolean.parseBoolean(value));
                                }
                                LogUtils.i(TAG, "parseXML item[" + (i+1) + "] name = " + name + ", value = " + value);
                            }
                            parseFlag = true;
                        }
                        else if(productName.startsWith(startTagName)) {
                            final int count = xmlPullParser.getAttributeCount();
                            for(int i =0;i < count; i++){
                                String name = xmlPullParser.getAttributeName(i);
                                String value = xmlPullParser.getAttributeValue(i);
                                if(name.endsWith("0")) {
                                    edit.putInt(name, Integer.parseInt(value));
                                }
                                else {
                                    edit.putBoolean(name, Boolean.parseBoolean(value));
                                }
                                LogUtils.i(TAG, "parseXML(subNode) item[" + (i+1) + "] name = " + name + ", value = " + value);
                            }
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                // Once parseFlag is set, every later event commits again. Because the last commit
                // happens before next() returns END_DOCUMENT, all edits are saved. If no exact
                // match ever appears, nothing is committed, including edits from prefix matches.
                if (parseFlag) {
                    edit.putBoolean(KEY_NEED_PARSE_XML, false);
                    // commit writes synchronously, which matters because checkVersion reads the
                    // preferences back on another thread right after this returns.
                    edit.commit();
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogUtils.i(TAG, decodeString((short) (decodeSeed + 4), (byte) -ENCODED_STRINGS[20], (short) ENCODED_STRINGS[131]));
    }

    /**
     * Copies every known key from the preferences into its field, using false or DEGREE_INVALIDATE
     * when a key is missing. It must run after parseXML's commit for new values to show.
     */
    private void loadValueFromPref() {
        LogUtils.i(TAG, "[loadValueFromPref] + BEGIN");
        disableCameraSDK = mCameraMatchPref.getBoolean(disableCameraSDKKey, false);
        // A true value is also recorded under KEY_CAMERASDK_DISABLE. Later false values do not
        // clear it.
        if(disableCameraSDK) {
            mCameraMatchPref.edit().putBoolean(KEY_CAMERASDK_DISABLE, true).apply();
            LogUtils.i(TAG, "set camerasdk disable flag true");
        }
        readCamNumException = mCameraMatchPref.getBoolean(readCamNumExceptionKey, false);
        disableFrontCamera = mCameraMatchPref.getBoolean(disableFrontCameraKey, false);
        usedPreciseScreenRatio = mCameraMatchPref.getBoolean(usedPreciseScreenRatioKey, false);
        beBlurredPreviewAfterTakePic = mCameraMatchPref.getBoolean(beBlurredPreviewAfterTakePicKey, false);
        beBlurredPicAfterTakePic = mCameraMatchPref.getBoolean(beBlurredPicAfterTakePicKey, false);

        disableBackFlashMode = mCameraMatchPref.getBoolean(disableBackFlashModeKey, false);
        backFlashModeException = mCameraMatchPref.getBoolean(backFlashModeExceptionKey, false);
        frontFlashModeException = mCameraMatchPref.getBoolean(frontFlashModeExceptionKey, false);
        backFlashNoOn = mCameraMatchPref.getBoolean(backFlashNoOnKey, false);
        backFlashNoAuto = mCameraMatchPref.getBoolean(backFlashNoAutoKey, false);
        frontFlashNoAuto = mCameraMatchPref.getBoolean(frontFlashNoAutoKey, false);

        disableFocusMode = mCameraMatchPref.getBoolean(disableFocusModeKey, false);
        disableFocusModeContinuousPicture = mCameraMatchPref.getBoolean(disableFocusModeContinuousPictureKey, false);
        disableAutoFocusDouble = mCameraMatchPref.getBoolean(disableAutoFocusDoubleKey, false);

        frontCamRotate0 = mCameraMatchPref.getInt(frontCamRotate0Key, DEGREE_INVALIDATE);
        frontCamRotate90 = mCameraMatchPref.getInt(frontCamRotate90Key, DEGREE_INVALIDATE);
        frontCamRotate180 = mCameraMatchPref.getInt(frontCamRotate180Key, DEGREE_INVALIDATE);
        frontCamRotate270 = mCameraMatchPref.getInt(frontCamRotate270Key, DEGREE_INVALIDATE);
        backCamRotate0 = mCameraMatchPref.getInt(backCamRotate0Key, DEGREE_INVALIDATE);
        backCamRotate90 = mCameraMatchPref.getInt(backCamRotate90Key, DEGREE_INVALIDATE);
        backCamRotate180 = mCameraMatchPref.getInt(backCamRotate180Key, DEGREE_INVALIDATE);
        backCamRotate270 = mCameraMatchPref.getInt(backCamRotate270Key, DEGREE_INVALIDATE);

        frontExifRotate0 = mCameraMatchPref.getInt(frontExifRotate0Key, DEGREE_INVALIDATE);
        frontExifRotate90 = mCameraMatchPref.getInt(frontExifRotate90Key, DEGREE_INVALIDATE);
        frontExifRotate180 = mCameraMatchPref.getInt(frontExifRotate180Key, DEGREE_INVALIDATE);
        frontExifRotate270 = mCameraMatchPref.getInt(frontExifRotate270Key, DEGREE_INVALIDATE);
        backExifRotate0 = mCameraMatchPref.getInt(backExifRotate0Key, DEGREE_INVALIDATE);
        backExifRotate90 = mCameraMatchPref.getInt(backExifRotate90Key, DEGREE_INVALIDATE);
        backExifRotate180 = mCameraMatchPref.getInt(backExifRotate180Key, DEGREE_INVALIDATE);
        backExifRotate270 = mCameraMatchPref.getInt(backExifRotate270Key, DEGREE_INVALIDATE);
        frontCamFlipH = mCameraMatchPref.getBoolean(frontCamFlipHKey, false);

        disableFrontExposure = mCameraMatchPref.getBoolean(disableFrontExposureKey, false);
        disableBackExposure = mCameraMatchPref.getBoolean(disableBackExposureKey, false);
        frontExposureStepOne = mCameraMatchPref.getBoolean(frontExposureStepOneKey, false);
        backExposureStepOne = mCameraMatchPref.getBoolean(backExposureStepOneKey, false);

        cannotFlashWhileAutoFocus = mCameraMatchPref.getBoolean(cannotFlashWhileAutoFocusKey, false);
        cannotSetSurfaceHolderNull = mCameraMatchPref.getBoolean(cannotSetSurfaceHolderNullKey, false);
        frontCamCannotRotate = mCameraMatchPref.getBoolean(frontCamCannotRotateKey, false);
        readExifFlashModeAbnormal = mCameraMatchPref.getBoolean(readExifFlashModeAbnormalKey, false);
        readMaxNumMeteringAreasAbnormal = mCameraMatchPref.getBoolean(readMaxNumMeteringAreasAbnormalKey, false);
        readMaxNumFocusAreasAbnormal = mCameraMatchPref.getBoolean(readMaxNumFocusAreasAbnormalKey, false);
        cannotStopPreviewWhileCreateOrResume = mCameraMatchPref.getBoolean(cannotStopPreviewWhileCreateOrResumeKey, false);
        cannotRotatePreview = mCameraMatchPref.getBoolean(cannotRotatePreviewKey, false);
        cannotWriteFlashStatusWhileFlashOn = mCameraMatchPref.getBoolean(cannotWriteFlashStatusWhileFlashOnKey, false);
        beScaledWhileFrontFullScreen = mCameraMatchPref.getBoolean(beScaledWhileFrontFullScreenKey, false);
        cannotFlashWhileFlashOn = mCameraMatchPref.getBoolean(cannotFlashWhileFlashOnKey, false);
        beScaledWhileBackFullScreen = mCameraMatchPref.getBoolean(beScaledWhileBackFullScreenKey, false);
        backCamCannotRotate = mCameraMatchPref.getBoolean(backCamCannotRotateKey, false);
        readSupportedFlashModesExcWhileSenseNight = mCameraMatchPref.getBoolean(readSupportedFlashModesExcWhileSenseNightKey, false);
        readSupportedSenseModesNull = mCameraMatchPref.getBoolean(readSupportedSenseModesNullKey, false);
        hasShutterVoice = mCameraMatchPref.getBoolean(hasShutterVoiceKey, false);
        hasShutterVoiceWhenMute = mCameraMatchPref.getBoolean(hasShutterVoiceWhenMuteKey, false);
        cannotUseStartSmoothZoom = mCameraMatchPref.getBoolean(cannotUseStartSmoothZoomKey, false);
        cannotWriteFlashExif = mCameraMatchPref.getBoolean(cannotWriteFlashExifKey, false);
        LogUtils.i(TAG, "[loadValueFromPref] + END");
    }

    /**
     * Logs every loaded field, so the values that init or checkVersion applied can be checked.
     */
    private void logValues() {
        LogUtils.i(TAG, "PhoneAttr start-------------------------------------------------------------");
        LogUtils.i(TAG, "PhoneAttr disableCameraSDK = " + disableCameraSDK);
        LogUtils.i(TAG, "PhoneAttr readCamNumException = " + readCamNumException);
        LogUtils.i(TAG, "PhoneAttr disableFrontCamera = " + disableFrontCamera);
        LogUtils.i(TAG, "PhoneAttr beBlurredPreviewAfterTakePic = " + beBlurredPreviewAfterTakePic);
        LogUtils.i(TAG, "PhoneAttr beBlurredPicAfterTakePic = " + beBlurredPicAfterTakePic);
        LogUtils.i(TAG, "PhoneAttr usedPreciseScreenRatio = " + usedPreciseScreenRatio);
        LogUtils.i(TAG, "PhoneAttr disableBackFlashMode = " + disableBackFlashMode);
        LogUtils.i(TAG, "PhoneAttr frontFlashModeException = " + frontFlashModeException);
        LogUtils.i(TAG, "PhoneAttr backFlashModeException = " + backFlashModeException);
        LogUtils.i(TAG, "PhoneAttr backFlashNoOn = " + backFlashNoOn);
        LogUtils.i(TAG, "PhoneAttr backFlashNoAuto = " + backFlashNoAuto);
        LogUtils.i(TAG, "PhoneAttr frontFlashNoAuto = " + frontFlashNoAuto);
        LogUtils.i(TAG, "PhoneAttr disableFocusMode = " + disableFocusMode);
        LogUtils.i(TAG, "PhoneAttr disableFocusModeContinuousPicture = " + disableFocusModeContinuousPicture);
        LogUtils.i(TAG, "PhoneAttr disableAutoFocusDouble = " + disableAutoFocusDouble);
        LogUtils.i(TAG, "PhoneAttr frontCamRotate0 = " + frontCamRotate0);
        LogUtils.i(TAG, "PhoneAttr frontCamRotate90 = " + frontCamRotate90);
        LogUtils.i(TAG, "PhoneAttr frontCamRotate180 = " + frontCamRotate180);
        LogUtils.i(TAG, "PhoneAttr frontCamRotate270 = " + frontCamRotate270);
        LogUtils.i(TAG, "PhoneAttr backCamRotate0 = " + backCamRotate0);
        LogUtils.i(TAG, "PhoneAttr backCamRotate90 = " + backCamRotate90);
        LogUtils.i(TAG, "PhoneAttr backCamRotate180 = " + backCamRotate180);
        LogUtils.i(TAG, "PhoneAttr backCamRotate270 = " + backCamRotate270);
        LogUtils.i(TAG, "PhoneAttr frontExifRotate0 = " + frontExifRotate0);
        LogUtils.i(TAG, "PhoneAttr frontExifRotate90 = " + frontExifRotate90);
        LogUtils.i(TAG, "PhoneAttr frontExifRotate180 = " + frontExifRotate180);
        LogUtils.i(TAG, "PhoneAttr frontExifRotate270 = " + frontExifRotate270);
        LogUtils.i(TAG, "PhoneAttr backExifRotate0 = " + backExifRotate0);
        LogUtils.i(TAG, "PhoneAttr backExifRotate90 = " + backExifRotate90);
        LogUtils.i(TAG, "PhoneAttr backExifRotate180 = " + backExifRotate180);
        LogUtils.i(TAG, "PhoneAttr backExifRotate270 = " + backExifRotate270);
        LogUtils.i(TAG, "PhoneAttr frontCamFlipH = " + frontCamFlipH);
        LogUtils.i(TAG, "PhoneAttr disableFrontExposure = " + disableFrontExposure);
        LogUtils.i(TAG, "PhoneAttr disableBackExposure = " + disableBackExposure);
        LogUtils.i(TAG, "PhoneAttr frontExposureStepOne = " + frontExposureStepOne);
        LogUtils.i(TAG, "PhoneAttr backExposureStepOne = " + backExposureStepOne);
        LogUtils.i(TAG, "PhoneAttr cannotFlashWhileAutoFocus = " + cannotFlashWhileAutoFocus);
        LogUtils.i(TAG, "PhoneAttr cannotSetSurfaceHolderNull = " + cannotSetSurfaceHolderNull);
        LogUtils.i(TAG, "PhoneAttr frontCamCannotRotate = " + frontCamCannotRotate);
        LogUtils.i(TAG, "PhoneAttr readExifFlashModeAbnormal = " + readExifFlashModeAbnormal);
        LogUtils.i(TAG, "PhoneAttr readMaxNumMeteringAreasAbnormal = " + readMaxNumMeteringAreasAbnormal);
        LogUtils.i(TAG, "PhoneAttr readMaxNumFocusAreasAbnormal = " + readMaxNumFocusAreasAbnormal);
        LogUtils.i(TAG, "PhoneAttr cannotStopPreviewWhileCreateOrResume = " + cannotStopPreviewWhileCreateOrResume);
        LogUtils.i(TAG, "PhoneAttr cannotRotatePreview = " + cannotRotatePreview);
        LogUtils.i(TAG, "PhoneAttr cannotWriteFlashStatusWhileFlashOn = " + cannotWriteFlashStatusWhileFlashOn);
        LogUtils.i(TAG, "PhoneAttr beScaledWhileFrontFullScreen = " + beScaledWhileFrontFullScreen);
        LogUtils.i(TAG, "PhoneAttr cannotFlashWhileFlashOn = " + cannotFlashWhileFlashOn);
        LogUtils.i(TAG, "PhoneAttr beScaledWhileBackFullScreen = " + beScaledWhileBackFullScreen);
        LogUtils.i(TAG, "PhoneAttr backCamCannotRotate = " + backCamCannotRotate);
        LogUtils.i(TAG, "PhoneAttr readSupportedFlashModesExcWhileSenseNight = " + readSupportedFlashModesExcWhileSenseNight);
        LogUtils.i(TAG, "PhoneAttr readSupportedSenseModesNull = " + readSupportedSenseModesNull);
        LogUtils.i(TAG, "PhoneAttr hasShutterVoice = " + hasShutterVoice);
        LogUtils.i(TAG, "PhoneAttr hasShutterVoiceWhenMute = " + hasShutterVoiceWhenMute);
        LogUtils.i(TAG, "PhoneAttr cannotUseStartSmoothZoom = " + cannotUseStartSmoothZoom);
        LogUtils.i(TAG, "PhoneAttr cannotWriteFlashExif = " + cannotWriteFlashExif);
        LogUtils.i(TAG, "PhoneAttr end-------------------------------------------------------------\n");
    }

    // Rebuilds an encoded string from ENCODED_STRINGS
    private static String decodeString(int seed, int lengthParam, int index) {
        // Example with seed 200 and lengthParam 38: length is 3 and the first byte is 27. Each
        // later byte is the previous value plus data[pos] plus 23, with pos starting at index + 5,
        // cut to a byte. A lengthParam of 41 or more leaves length at zero or below, and the
        // method then throws.
        int length = 41 - lengthParam;
        int value = 227 - seed;
        int pos = index + 4;
        short[] data = ENCODED_STRINGS;
        int i = 0;
        byte[] bytes = new byte[length];
        int last = length - 1;
        // The array is null only if this is called during class initialization before
        // ENCODED_STRINGS has been assigned. The key fields are declared after the array so that
        // this never happens.
        if (data == null) {
            value = pos + value + 23;
        }
        while (true) {
            bytes[i] = (byte) value;
            if (i == last) {
                // The String(byte[], int) constructor with a high byte of 0 turns each byte b into
                // the char b & 0xff, without using any charset.
                return new String(bytes, 0);
            }
            pos++;
            i++;
            value = value + data[pos] + 23;
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so checked throwables pass through as they are.
        // The method never returns normally, and its RuntimeException return type lets a caller
        // write "throw rethrow(e)".
        throw (T) thrown;
    }
}
