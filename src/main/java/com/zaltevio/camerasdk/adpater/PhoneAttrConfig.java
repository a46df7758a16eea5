/*
 * Holds one process-wide set of per-device camera quirk flags and rotation values. They come from
 * an XML document whose matching attributes are copied into shared preferences and then read back
 * into public fields. init wires up the context, the preference file and the files directory. It
 * runs decodeXml and parseXml only while the preference is_need_parse_xml is still true, then
 * always runs loadValuesFromPref and logPhoneAttrs, so every field keeps its declared default
 * until init has run. Several preference keys and the class and method names used by decodeXml are
 * rebuilt at run time by decodeString from the shared encodedData table. checkVersion hands this
 * instance to a VersionCheckTask on a new thread.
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

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Device specific camera attributes, read once from an encoded XML config
 * and cached in shared preferences.
 */
public class PhoneAttrConfig {
    /**
     * Log tag taken from the simple class name, so it follows any rename of the class.
     */
    static final String TAG = PhoneAttrConfig.class.getSimpleName();

    /**
     * Set by init and used by decodeXml to reach the assets; it is null until init has run.
     */
    private Context appContext;
    /**
     * Chosen once, when the singleton is built during class initialisation, from
     * SdkConfig.useTestServer; changing that flag afterwards does not change this value.
     */
    String serverUrl = SdkConfig.useTestServer ? "http://203.0.113.68/services/cameraCoreSvr.php"
            : "http://camera-service.example/services/cameraCoreSvr.php";
    /**
     * Backing store for every attribute: parseXml writes it, loadValuesFromPref reads it and
     * getSharedPreferences hands out the same object, so it is null before init.
     */
    SharedPreferences prefs;
    /**
     * Files directory with a trailing slash, so decodeXml can append a bare file name to it.
     */
    String filesDirPath;
    /**
     * Eagerly built singleton; its constructor and instance field initialisers touch none of the
     * static tables below, so creating it before they are initialised does no harm.
     */
    private static final PhoneAttrConfig INSTANCE = new PhoneAttrConfig();
    /**
     * Difference table read by decodeString. Static fields are initialised in textual order, so
     * this array must stay declared above every key field that calls decodeString, otherwise those
     * calls would find it still null.
     */
    private static final short[] encodedData = {
            61, -99, 17, -78, 14, 34, 8, 16, 32, 19, 44, 6, 31, 16, 24, 32, 29, 21, 4, 23, 25, 22,
            43, 19, 11, 24, 31, 20, 25, 80, -31, 26, 4, 19, 9, 59, 3, 20, 27, 42, -8, -10, 54, 6, 20,
            23, 18, 18, 30, 32, 2, 44, 0, 97, -30, 8, 16, 32, 19, 28, 88, -46, 26, 34, 25, 76, -4, -22,
            61, 6, 6, 40, 11, 31, 8, 38, 10, 54, -6, 34, 25, 32, 2, 44, 0, 97, -30, 8, 16, 32, 19, 28, 88,
            2, -15, 16, 31, 26, 10, 2, 38, 6, 22, 37, 36, 34, 24, 6, 84, 12, 34, -14, 14, 33, 32, 2,
            44, 74, -46, 37, 25, 5, 26, 32, 12, 18, 98, -6, -3, 3, 120, -44, 101, 111, -178, 120, -65,
            44, 223, -210, 6, 226, 72, -226, 170, 13, 27, 57, 12, 23, 26, 19, 35, 19, 18, 13, 41, 22,
            13, 30, 57, -7, 11, 31, 10, 40, 37, 38, 16, 22, 34, 14, 19, 9, 31, 16, 24, 32, 29, 21, 4, 23,
            25, 22, 43, 19, 11, 24, 31, 20, 25, 80, -51, 34, 24, 24, 21, 15, 61, -28, 38, 26, 43, -6, 18,
            42, 4, 38, 67, 32, 22, 32, 2, 44, 74, -46, 37, 25, 5, 26, 32, 12, 18, 98, -46, 26, 34, 25, 76,
            4, -20, 28, 15, 20, 32, 12, 35, 18, 52, 6, 6, 40, 11, 31, 8, 38, 10, 54, -6, 34, 25, 18, -97,
            67, 109, -73, 162, -56, 86, 66, -124, 115, 132, -190, 74, 155, 11, 26, 24, 17, 72, -7, 11, 50,
            -6, 18, 42, 4, 38, 67, 32, 25, 8, 73, -32, 28, 38, 9, 11, 26, 24, 17, 70, -28, 38, 26, 43,
            -6, 18, 42, 4, 38, 76, 10, 33, 9, 26, 29, 28, 77, -30, 11, 24, 17, 38, 14, 17, 93, -45, 36,
            9, 92, 4, -27, 23, 37, 8, 62, 3, 10, 36, 17, 25, 10, 32, 2, 44, 0, 97, -30, 8, 16, 32, 19, 28,
            88, 2, -15, 16, 31, 26, 10, 64, -14, 21, 18, 24, 56, -10, 25, 36, 27, 11, 24, 21, 15, 63, -7,
            11, 50, -6, 18, 42, 4, 38, 75, 16, 31, 18, 28, 12, 11, 26, 24, 17, 69, -15, 34, 5, 34, 49, -10,
            69, -29, 24, 28, 25, 8, 66, -14, 18, 22, 42, 10, 34, 21, 24, 21, 15, 63, -7, 11, 50, -6, 18,
            42, 4, 38, 74, 18, 30, 18, 13, 41, 22, 13, 30, 54, -18, 35, 5, 25, 61, -11, 34, 22, 32, 2,
            44, 0, 97, -30, 8, 16, 32, 19, 28, 88, -46, 26, 34, 25, 76, -14, 5, 25, 8, 36, 8, 64, -3, 3, 61,
            -6, 34, 25
    };
    /**
     * Non-final static mixed into one decodeString offset in decodeXml as decodeSeed | 0x84;
     * changing it changes which name that lookup rebuilds.
     */
    private static int decodeSeed = 74;
    /**
     * Each key string must equal the XML attribute name, because parseXml stores every attribute
     * under its own name and loadValuesFromPref reads it back by this key; some keys are rebuilt
     * by decodeString at class initialisation instead of being written out.
     */
    private static String disableCameraSdkKey =
            decodeString((short) encodedData[152], (byte) encodedData[4], (short) 149);
    private static String readCamNumExceptionKey =
            "readCamNumException";
    private static String disableFrontCameraKey =
            "disableFrontCamera";
    private static String usedPreciseScreenRatioKey =
            "usedPreciseScreenRatio";
    private static String beBlurredPreviewAfterTakePicKey =
            "beBlurredPreviewAfterTakePic";
    private static String beBlurredPicAfterTakePicKey =
            "beBlurredPicAfterTakePic";
    private static String disableBackFlashModeKey =
            "disableBackFlashMode";
    private static String frontFlashModeExceptionKey =
            "frontFlashModeException";
    private static String frontFlashNoAutoKey =
            decodeString((short) encodedData[103], (byte) encodedData[4], (short) 376);
    private static String backFlashModeExceptionKey =
            "backFlashModeException";
    private static String backFlashNoOnKey =
            "backFlashNoOn";
    private static String backFlashNoAutoKey =
            "backFlashNoAuto";
    private static String disableFocusModeKey =
            decodeString((short) encodedData[152], (byte) encodedData[4], (short) 416);
    private static String disableAutoFocusDoubleKey =
            "disableAutoFocusDouble";
    private static String disableFocusModeContinuousPictureKey =
            "disableFocusModeContinuousPicture";
    /**
     * Rotation keys all end in the digit 0 (0, 90, 180, 270), which is what makes parseXml store
     * their values with putInt; loadValuesFromPref reads them with getInt, so any new integer key
     * must keep that ending and any boolean key must avoid it, or the stored and requested types
     * will not match.
     */
    private static String frontCamRotate0Key =
            "frontCamRotate0";
    private static String frontCamRotate90Key =
            decodeString((short) encodedData[103], (byte) encodedData[4], (short) 261);
    private static String frontCamRotate180Key =
            "frontCamRotate180";
    private static String frontCamRotate270Key =
            "frontCamRotate270";
    private static String backCamRotate0Key =
            "backCamRotate0";
    private static String backCamRotate90Key =
            "backCamRotate90";
    private static String backCamRotate180Key =
            decodeString((short) encodedData[113], (byte) encodedData[4], (short) 358);
    private static String backCamRotate270Key =
            decodeString((short) encodedData[113], (byte) encodedData[4], (short) 401);
    private static String frontExifRotate0Key =
            decodeString((short) encodedData[103], (byte) encodedData[4], (short) 283);
    private static String frontExifRotate90Key =
            "frontExifRotate90";
    private static String frontExifRotate180Key =
            "frontExifRotate180";
    private static String frontExifRotate270Key =
            "frontExifRotate270";
    private static String backExifRotate0Key =
            "backExifRotate0";
    private static String backExifRotate90Key =
            decodeString((short) encodedData[113], (byte) encodedData[4], (short) -encodedData[263]);
    private static String backExifRotate180Key =
            "backExifRotate180";
    private static String backExifRotate270Key =
            "backExifRotate270";
    private static String frontCamFlipHKey =
            "frontCamFlipH";
    private static String disableFrontExposureKey =
            "disableFrontExposure";
    private static String disableBackExposureKey =
            "disableBackExposure";
    private static String frontExposureStepOneKey =
            "frontExposureStepOne";
    private static String backExposureStepOneKey =
            "backExposureStepOne";
    private static String beBlurredWhilePreviewSizeIs980Key =
            "beBlurredWhilePreviewSizeIs980";
    private static String cannotFlashWhileAutoFocusKey =
            "cannotFlashWhileAutoFocus";
    private static String cannotSetSurfaceHolderNullKey =
            "cannotSetSurfaceHolderNull";
    private static String frontCamCannotRotateKey =
            "frontCamCannotRotate";
    private static String readExifFlashModeAbnormalKey =
            "readExifFlashModeAbnormal";
    private static String readMaxNumMeteringAreasAbnormalKey =
            "readMaxNumMeteringAreasAbnormal";
    private static String readMaxNumFocusAreasAbnormalKey =
            "readMaxNumFocusAreasAbnormal";
    private static String cannotStopPreviewWhileCreateOrResumeKey =
            "cannotStopPreviewWhileCreateOrResume";
    private static String cannotRotatePreviewKey =
            "cannotRotatePreview";
    private static String cannotWriteFlashStatusWhileFlashOnKey =
            "cannotWriteFlashStatusWhileFlashOn";
    private static String beScaledWhileFrontFullScreenKey =
            "beScaledWhileFrontFullScreen";
    private static String cannotFlashWhileFlashOnKey =
            "cannotFlashWhileFlashOn";
    private static String cannotCloseFlashAfterSetFlashOnKey =
            "cannotCloseFlashAfterSetFlashOn";
    private static String beScaledWhileBackFullScreenKey =
            "beScaledWhileBackFullScreen";
    private static String backCamCannotRotateKey =
            "backCamCannotRotate";
    private static String readSupportedFlashModesExcWhileSenseNightKey =
            "readSupportedFlashModesExcWhileSenseNight";
    private static String readSupportedSenseModesNullKey =
            "readSupportedSenseModesNullKey";
    private static String beBluuredPreviewWhileAutofocusKey =
            "beBluuredPreviewWhileAutofocus";
    private static String cannotCloseFlashAfterSetFlashAutoKey =
            "cannotCloseFlashAfterSetFlashAuto";
    private static String hasShutterVoiceKey =
            "hasShutterVoice";
    private static String hasShutterVoiceWhenMuteKey =
            "hasShutterVoiceWhenMute";
    private static String cannotUseStartSmoothZoomKey =
            "cannotUseStartSmoothZoom";
    private static String cannotWriteFlashExifKey =
            "cannotWriteFlashExif";
    /**
     * Flags default to false and the rotation values to -1; loadValuesFromPref overwrites the
     * fields it reads using the same defaults, so a value missing from the XML ends up at its
     * default.
     */
    public Boolean disableCameraSdk = false;
    public Boolean readCamNumException = false;
    public Boolean disableFlagC3 = false;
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
     * -1 marks a rotation that no XML attribute supplied, matching the getInt default used in
     * loadValuesFromPref.
     */
    public int frontCamRotate0 = -1;
    public int frontCamRotate90 = -1;
    public int frontCamRotate180 = -1;
    public int frontCamRotate270 = -1;
    public int backCamRotate0 = -1;
    public int backCamRotate90 = -1;
    public int backCamRotate180 = -1;
    public int backCamRotate270 = -1;
    public int frontExifRotate0 = -1;
    public int frontExifRotate90 = -1;
    public int frontExifRotate180 = -1;
    public int frontExifRotate270 = -1;
    public int backExifRotate0 = -1;
    public int backExifRotate90 = -1;
    public int backExifRotate180 = -1;
    public int backExifRotate270 = -1;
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

    // Rebuilds a string from the differences stored in encodedData.
    private static String decodeString(int seed, int lengthBase, short offset) {
        // The loop pre-increments index, so starting at -1 makes the first write land in slot 0.
        int index = -1;
        // The first output character is seed + 65; only the characters after it depend on the
        // table.
        int value = seed + 65;
        // Output length is lengthBase + 2, so a caller passing 5 gets a 7-character string.
        int length = lengthBase + 2;
        // position is bumped once before the first table read, so reads start at offset + 5 and
        // character k (for k >= 1) is derived using table[offset + 4 + k].
        int position = offset + 4;
        short[] table = encodedData;
        byte[] bytes = new byte[length];
        int last = length - 1;
        if (table == null) {
            value = last - value + 23;
        }
        // Worked example with made-up values: seed 10 and lengthBase 0 give length 2 and a first
        // code of 75; if table[offset + 5] were 20, the second code would be 75 - 20 + 23 = 78,
        // and the loop returns right after writing it.
        while (true) {
            index++;
            bytes[index] = (byte) value;
            position++;
            // Returning right after the last slot is written means no table entry beyond offset +
            // 4 + (length - 1) is read; an offset too close to the end of the table throws
            // ArrayIndexOutOfBoundsException.
            if (index == last) {
                // The byte cast keeps only the low 8 bits of each code, and this constructor puts
                // 0 in the high byte of each char, so every character lies in 0..255.
                return new String(bytes, 0);
            }
            // Each step subtracts the next table entry and adds 23, so a negative entry raises the
            // next code and a large positive one lowers it.
            value = value - table[position] + 23;
        }
    }

    /**
     * Private, so the object returned by getInstance is the only instance; all real state is
     * filled in later by init.
     */
    private PhoneAttrConfig() {
    }

    /**
     * Returns the same object on every call; its fields and preferences are only meaningful after
     * init.
     */
    public static PhoneAttrConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Must run before any field or getSharedPreferences is used. Once an earlier run has committed
     * is_need_parse_xml as false, parsing is skipped and later calls only reload values from
     * preferences; clearing that preference forces a fresh parse.
     */
    public void init(Context context) {
        Logger.log(TAG, "[init] + BEGIN");
        this.appContext = context;
        filesDirPath = this.appContext.getFilesDir().toString() + '/';
        // The preference file name comes from SdkConfig and MODE_PRIVATE keeps it private to the
        // app; every attribute key and the parse flag live in this one file.
        this.prefs = this.appContext.getSharedPreferences(SdkConfig.getPrefsName(
                this.appContext),
                Context.MODE_PRIVATE);

        //the XML config is parsed until a matching brand node has been stored
        if (prefs.getBoolean("is_need_parse_xml", true)) {
            // decodeXml returns null on any failure, which parseXml treats as an empty document;
            // the flag then stays true, so the next init tries again.
            String xmlContent = this.decodeXml();
            this.parseXml(xmlContent);
        }
        // Runs whether or not parsing happened, so values committed by an earlier launch are
        // picked up by later ones.
        this.loadValuesFromPref();
        this.logPhoneAttrs();
        Logger.log(TAG, "[init] + END");
    }

    public void checkVersion(Handler handler, String deviceId, String sdkVersion, String versionCode) {
        Logger.log(TAG, "[checkVersion] + BEGIN");
        // Returns immediately; every call starts a separate thread running VersionCheckTask with
        // this instance, the three strings and the given Handler.
        new Thread(new VersionCheckTask(this, deviceId, sdkVersion, versionCode, handler)).start();
        Logger.log(TAG, "[checkVersion] + END");
    }

    /**
     * The same SharedPreferences object that init opened, or null before init.
     */
    public SharedPreferences getSharedPreferences() {
        return this.prefs;
    }


    /**
     * Walks every event of the document and copies the attributes of matching start tags into one
     * editor. Nothing is committed until a tag named exactly as the brand has been seen. From then
     * on the editor is committed after each event, so attributes from matching nodes before or
     * after the brand tag are all persisted. If the brand tag never appears, nothing is saved.
     */
    private void parseXml(String sourceString) {
        Logger.log(TAG, "[parseXML] + BEGIN");
        // Null or empty input returns before any preference is touched.
        if (TextUtils.isEmpty(sourceString)) {
            Logger.warn(TAG, "[parseXML] sourceString is empty");
            return;
        }
        XmlPullParserFactory factory = null;
        try {
            factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(sourceString));
            int xppType = xpp.getEventType();
            // Becomes true at the first tag named exactly as the brand and never goes back to
            // false; it gates every commit below.
            boolean isCorrectAbNode = false;

            SharedPreferences.Editor editor = prefs.edit();

            // Only START_TAG events do work; every other event just advances the parser.
            while (xppType != XmlPullParser.END_DOCUMENT) {
                switch (xppType) {
                    case XmlPullParser.START_TAG:
                        String tagName = xpp.getName();
                        String brand = ParamProvider.getInstance().getBrand();
                        // Target node name: the brand, an underscore, then Build.DISPLAY with
                        // spaces turned into underscores and upper-cased, while the brand keeps
                        // its own case. For example, brand acme and display "ab 1.2" give
                        // acme_AB_1.2.
                        String name = brand + "_" + Build.DISPLAY.replace(" ", "_").toUpperCase();

                        //first search brand parser
                        if (tagName.equals(brand)) {
                            isCorrectAbNode = true;
                            int attrCount = xpp.getAttributeCount();
                            for (int i = 0; i < attrCount; i++) {
                                String attrName = xpp.getAttributeName(i);
                                String attrValue = xpp.getAttributeValue(i);
                                // Attribute names ending in 0 are stored as int, all others as
                                // boolean; Integer.parseInt throws NumberFormatException on
                                // non-numeric text, and neither catch below handles that, so it
                                // propagates out through init.
                                if (attrName.endsWith("0")) {
                                    editor.putInt(attrName, Integer.parseInt(attrValue));
                                } else {
                                    // Boolean.parseBoolean yields true only for "true" in any
                                    // letter case; any other text, including an empty value,
                                    // stores false.
                                    editor.putBoolean(attrName, Boolean.parseBoolean(attrValue));
                                }
                                Logger.log(TAG, "parseXML item[" + (i + 1) + "] name = " + attrName + ", value = " + attrValue);
                            }
                        } else if (name.startsWith(tagName)) {//second subnode parser
                            int attrCount = xpp.getAttributeCount();
                            for (int i = 0; i < attrCount; i++) {
                                String attrName = xpp.getAttributeName(i);
                                String attrValue = xpp.getAttributeValue(i);
                                if (attrName.endsWith("0")) {
                                    editor.putInt(attrName, Integer.parseInt(attrValue));
                                } else {
                                    editor.putBoolean(attrName, Boolean.parseBoolean(attrValue));
                                }
                                Logger.log(TAG, "parseXML(subNode) item[" + (i + 1) + "] name = " + attrName + ", value = " + attrValue);
                            }
                        }

                        break;
                    default:
                        break;
                }

                // commit is synchronous and is repeated on every event once the brand tag has been
                // found; the flag written with it makes init skip parsing on later runs.
                if (isCorrectAbNode) {
                    editor.putBoolean("is_need_parse_xml", false);
                    editor.commit();
                }

                // next() can throw XmlPullParserException on malformed input, which ends the walk
                // and keeps whatever was already committed.
                xppType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            // A parse or read error stops the walk; if the brand tag had not been reached yet,
            // nothing was committed and the flag is still true, so parsing repeats on the next
            // init.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Logs a rebuilt string at the end of every call that got past the empty check, including
        // calls that ended in an error.
        Logger.log(TAG, decodeString((short) encodedData[31], (byte) encodedData[4], (short) ((byte) encodedData[4] | 0x50)));
    }

    /**
     * Produces the XML text, or null on failure. Debug mode always reads a fixed asset through a
     * wrapping stream. Release mode prefers a file with the rebuilt name in the files directory
     * and reads it as is; otherwise it reads the asset of that name through the same kind of
     * wrapping stream. Class and method names are resolved by reflection from decodeString
     * results, so a wrong table entry surfaces as a caught exception and a null return rather than
     * a compile error.
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    final String decodeXml() {
        Logger.log(TAG, "[decodeXML] + BEGIN");
        // Stays null unless reading completes, which is what parseXml's empty check relies on.
        String sourceString = null;
        // This call sits outside the try, so calling decodeXml before init throws here instead of
        // returning null.
        AssetManager assetManager = appContext.getAssets();
        InputStream is = null;
        try {
            if (SdkConfig.debugMode) {
                // Invokes a method, found by a rebuilt name on a class named by a rebuilt string,
                // on the AssetManager with a rebuilt asset name, giving the raw input stream.
                Object assetInput = Class.forName(decodeString((short) encodedData[8], (byte) encodedData[48], (short) 298)).getMethod(decodeString((short) -encodedData[61], (byte) encodedData[50], (short) 164), String.class).invoke(assetManager, decodeString(47, (byte) encodedData[27], (short) (encodedData[144] - 1)));
                // A static method, again found through rebuilt names, takes two rebuilt strings
                // and returns the object that later wraps the stream.
                Object streamFilter = Class.forName(decodeString((short) encodedData[156], (byte) encodedData[2], (short) encodedData[65])).getMethod(decodeString((short) encodedData[75], (byte) encodedData[34], (short) 391), String.class, String.class).invoke(null, decodeString((short) encodedData[52], (byte) encodedData[197], (short) encodedData[59]), decodeString((short) (encodedData[50] - 1), (byte) encodedData[52], (short) ((byte) encodedData[52] | 205)));
                // Invokes a String method with one String argument on a rebuilt string, producing
                // the bytes handed to the next constructor.
                Object encodedBytes = String.class.getMethod(decodeString((short) encodedData[75], (byte) encodedData[11], (short) 276), String.class).invoke(decodeString((short) encodedData[352], (byte) encodedData[4], (short) 246), decodeString((short) encodedData[6], (byte) encodedData[6], (short) ((byte) encodedData[6] | 132)));
                // Builds an object from those bytes and another rebuilt string through a
                // constructor taking (byte[], String).
                Object bytesWithName = Class.forName(decodeString((short) encodedData[156], (byte) encodedData[16], (short) 431)).getDeclaredConstructor(byte[].class, String.class).newInstance(encodedBytes, decodeString((short) encodedData[52], (byte) (encodedData[52] + 1), (short) ((byte) (encodedData[52] + 1) | 166)));
                // Sixteen-entry array; the next line overwrites one entry at an index taken from
                // the low three bits of another entry, so the index always falls within 0..7.
                byte[] bytes = new byte[]{-87, 61, 101, -94, -76, -123, -23, -73, -63, -23, 5, 99, -61, -125, -111, 117};
                bytes[bytes[1] & 7] = 18;
                // Wraps the array in an object through a constructor taking a byte[].
                Object bytesHolder = Class.forName(decodeString((short) encodedData[156], (byte) encodedData[12], (short) encodedData[10])).getDeclaredConstructor(byte[].class).newInstance(bytes);
                // Configures the object from the factory with the int 2 and the two objects built
                // above; this must come before the wrapping stream is created, because that stream
                // is built around the already configured object.
                Class.forName(decodeString((short) encodedData[156], (byte) encodedData[2], (short) encodedData[65])).getMethod(decodeString((short) encodedData[71], (byte) encodedData[50], (short) 373), int.class, Class.forName(decodeString((short) encodedData[156], (byte) encodedData[197], (short) encodedData[254])), Class.forName(decodeString((short) encodedData[156], (byte) (encodedData[156] - 2), (short) (decodeSeed | 0x84))))
                        .invoke(streamFilter, 2, bytesWithName, bytesHolder);
                is = (InputStream) Class.forName(decodeString((short) encodedData[156], (byte) encodedData[59], (short) 329)).getDeclaredConstructor(InputStream.class, Class.forName(decodeString((short) encodedData[156], (byte) encodedData[2], (short) encodedData[65]))).newInstance(assetInput, streamFilter);
                // Debug mode turns the stream into text with IoUtils, while release mode uses
                // StreamUtils bytes and the platform default charset.
                sourceString = IoUtils.readString(is);
                Logger.log(TAG, "parseXML(debug mode) sourceString = " + sourceString);
            } else {
                // The same rebuilt name is used both for the override file and for the release
                // asset.
                String assetsFilePath = decodeString((short) encodedData[104], (byte) encodedData[59], (short) (encodedData[52] - 1));
                // A file with that name in the files directory takes precedence and is read with a
                // plain FileInputStream and no wrapping stream, so its content must already be
                // readable XML.
                if (new File(filesDirPath + assetsFilePath).exists()) {
                    Logger.log(TAG, "parseXML(release mode) from " + (filesDirPath + assetsFilePath));
                    is = new FileInputStream(filesDirPath + decodeString((short) encodedData[104], (byte) encodedData[59], (short) (encodedData[52] - 1)));
                } else {
                    Logger.log(TAG, "parseXML(release mode) from assets");
                    // Same chain of steps as the debug branch, but it opens the asset named above.
                    Object assetInput = Class.forName(decodeString((short) encodedData[8], (byte) encodedData[48], (short) 298)).getMethod(decodeString((short) -encodedData[61], (byte) encodedData[50], (short) 164), String.class).invoke(assetManager, assetsFilePath);
                    Object streamFilter = Class.forName(decodeString((short) encodedData[156], (byte) encodedData[2], (short) encodedData[65])).getMethod(decodeString((short) encodedData[75], (byte) encodedData[34], (short) 391), String.class, String.class).invoke(null, decodeString((short) encodedData[52], (byte) encodedData[197], (short) encodedData[59]), decodeString((short) (encodedData[50] - 1), (byte) encodedData[52], (short) ((byte) encodedData[52] | 205)));
                    // Differs from the debug branch only in the rebuilt string the String method
                    // is invoked on.
                    Object encodedBytes = String.class.getMethod(decodeString((short) encodedData[75], (byte) encodedData[11], (short) 276), String.class).invoke(decodeString((short) encodedData[256], (byte) encodedData[4], (short) 125), decodeString((short) encodedData[6], (byte) encodedData[6], (short) ((byte) encodedData[6] | 132)));
                    Object bytesWithName = Class.forName(decodeString((short) encodedData[156], (byte) encodedData[16], (short) 431)).getDeclaredConstructor(byte[].class, String.class).newInstance(encodedBytes, decodeString((short) encodedData[52], (byte) (encodedData[52] + 1), (short) ((byte) (encodedData[52] + 1) | 166)));
                    // Its own sixteen-entry array; the overwrite index comes from the low four
                    // bits of the first entry, so it falls within 0..15 and stays in bounds.
                    byte[] bytes = new byte[]{86, -90, 31, -21, 38, 31, 104, -26, -104, 62, 97, -61, 115, -21, 118, 28};
                    bytes[bytes[0] & 15] = 57;
                    Object bytesHolder = Class.forName(decodeString((short) encodedData[156], (byte) encodedData[12], (short) encodedData[10])).getDeclaredConstructor(byte[].class).newInstance(bytes);
                    Class.forName(decodeString((short) encodedData[156], (byte) encodedData[2], (short) encodedData[65])).getMethod(decodeString((short) encodedData[71], (byte) encodedData[50], (short) 373), int.class, Class.forName(decodeString((short) encodedData[156], (byte) encodedData[197], (short) encodedData[254])), Class.forName(decodeString((short) encodedData[156], (byte) (encodedData[156] - 2), (short) (decodeSeed | 0x84))))
                            .invoke(streamFilter, 2, bytesWithName, bytesHolder);
                    is = (InputStream) Class.forName(decodeString((short) encodedData[156], (byte) encodedData[59], (short) 329)).getDeclaredConstructor(InputStream.class, Class.forName(decodeString((short) encodedData[156], (byte) encodedData[2], (short) encodedData[65]))).newInstance(assetInput, streamFilter);
                }
                // new String(byte[]) decodes using the platform default charset.
                sourceString = new String(StreamUtils.readBytes(is));
                Logger.log(TAG, "parseXML(release mode) sourceString = " + sourceString);
            }
        } catch (Exception e) {
            // Any failure, including reflective lookups and a missing asset, is printed and leaves
            // sourceString null.
            e.printStackTrace();
        } finally {
            // Closes whichever stream was last assigned to is, after both success and failure.
            if (is != null) IoUtils.closeQuietly(is);
        }
        Logger.log(TAG, "[decodeXML] + END");
        return sourceString;
    }

    /**
     * Copies every stored attribute into its field; an absent key falls back to false or -1, so a
     * device with no matching XML node keeps all defaults. Reading a key with a type other than
     * the one parseXml stored it with throws ClassCastException, so the getInt keys must be
     * exactly those saved with putInt.
     */
    final void loadValuesFromPref() {
        Logger.log(TAG, "[loadValueFromPref] + BEGIN");
        this.disableCameraSdk = prefs.getBoolean(disableCameraSdkKey, false);
        // When set, also writes pref_camerasdk_disable as true with apply, which persists
        // asynchronously; this class never sets it back to false, even if a later load finds
        // disableCameraSdk cleared.
        if (disableCameraSdk) {
            prefs.edit().putBoolean("pref_camerasdk_disable", true).apply();
            Logger.log(TAG, "set camerasdk disable flag true");
        }
        // The remaining reads are independent keys, so their order does not matter.
        this.readCamNumException = prefs.getBoolean(readCamNumExceptionKey, false);
        this.disableFrontCamera = prefs.getBoolean(disableFrontCameraKey, false);
        this.usedPreciseScreenRatio = prefs.getBoolean(usedPreciseScreenRatioKey, false);
        this.beBlurredPreviewAfterTakePic = prefs.getBoolean(beBlurredPreviewAfterTakePicKey, false);
        this.beBlurredPicAfterTakePic = prefs.getBoolean(beBlurredPicAfterTakePicKey, false);
        this.disableBackFlashMode = prefs.getBoolean(disableBackFlashModeKey, false);
        this.backFlashModeException = prefs.getBoolean(backFlashModeExceptionKey, false);
        this.frontFlashModeException = prefs.getBoolean(frontFlashModeExceptionKey, false);
        this.backFlashNoOn = prefs.getBoolean(backFlashNoOnKey, false);
        this.backFlashNoAuto = prefs.getBoolean(backFlashNoAutoKey, false);
        this.frontFlashNoAuto = prefs.getBoolean(frontFlashNoAutoKey, false);
        this.disableFocusMode = prefs.getBoolean(disableFocusModeKey, false);
        this.disableFocusModeContinuousPicture = prefs.getBoolean(disableFocusModeContinuousPictureKey, false);
        this.disableAutoFocusDouble = prefs.getBoolean(disableAutoFocusDoubleKey, false);
        // Stays -1 when the XML gave no rotation for this case.
        this.frontCamRotate0 = prefs.getInt(frontCamRotate0Key, -1);
        this.frontCamRotate90 = prefs.getInt(frontCamRotate90Key, -1);
        this.frontCamRotate180 = prefs.getInt(frontCamRotate180Key, -1);
        this.frontCamRotate270 = prefs.getInt(frontCamRotate270Key, -1);
        this.backCamRotate0 = prefs.getInt(backCamRotate0Key, -1);
        this.backCamRotate90 = prefs.getInt(backCamRotate90Key, -1);
        this.backCamRotate180 = prefs.getInt(backCamRotate180Key, -1);
        this.backCamRotate270 = prefs.getInt(backCamRotate270Key, -1);
        this.frontExifRotate0 = prefs.getInt(frontExifRotate0Key, -1);
        this.frontExifRotate90 = prefs.getInt(frontExifRotate90Key, -1);
        this.frontExifRotate180 = prefs.getInt(frontExifRotate180Key, -1);
        this.frontExifRotate270 = prefs.getInt(frontExifRotate270Key, -1);
        this.backExifRotate0 = prefs.getInt(backExifRotate0Key, -1);
        this.backExifRotate90 = prefs.getInt(backExifRotate90Key, -1);
        this.backExifRotate180 = prefs.getInt(backExifRotate180Key, -1);
        this.backExifRotate270 = prefs.getInt(backExifRotate270Key, -1);
        this.frontCamFlipH = prefs.getBoolean(frontCamFlipHKey, false);
        this.disableFrontExposure = prefs.getBoolean(disableFrontExposureKey, false);
        this.disableBackExposure = prefs.getBoolean(disableBackExposureKey, false);
        this.frontExposureStepOne = prefs.getBoolean(frontExposureStepOneKey, false);
        this.backExposureStepOne = prefs.getBoolean(backExposureStepOneKey, false);
        this.cannotFlashWhileAutoFocus = prefs.getBoolean(cannotFlashWhileAutoFocusKey, false);
        this.cannotSetSurfaceHolderNull = prefs.getBoolean(cannotSetSurfaceHolderNullKey, false);
        this.frontCamCannotRotate = prefs.getBoolean(frontCamCannotRotateKey, false);
        this.readExifFlashModeAbnormal = prefs.getBoolean(readExifFlashModeAbnormalKey, false);
        this.readMaxNumMeteringAreasAbnormal = prefs.getBoolean(readMaxNumMeteringAreasAbnormalKey, false);
        this.readMaxNumFocusAreasAbnormal = prefs.getBoolean(readMaxNumFocusAreasAbnormalKey, false);
        this.cannotStopPreviewWhileCreateOrResume = prefs.getBoolean(cannotStopPreviewWhileCreateOrResumeKey, false);
        this.cannotRotatePreview = prefs.getBoolean(cannotRotatePreviewKey, false);
        this.cannotWriteFlashStatusWhileFlashOn = prefs.getBoolean(cannotWriteFlashStatusWhileFlashOnKey, false);
        this.beScaledWhileFrontFullScreen = prefs.getBoolean(beScaledWhileFrontFullScreenKey, false);
        this.cannotFlashWhileFlashOn = prefs.getBoolean(cannotFlashWhileFlashOnKey, false);
        this.beScaledWhileBackFullScreen = prefs.getBoolean(beScaledWhileBackFullScreenKey, false);
        this.backCamCannotRotate = prefs.getBoolean(backCamCannotRotateKey, false);
        this.readSupportedFlashModesExcWhileSenseNight = prefs.getBoolean(readSupportedFlashModesExcWhileSenseNightKey, false);
        this.readSupportedSenseModesNull = prefs.getBoolean(readSupportedSenseModesNullKey, false);
        this.hasShutterVoice = prefs.getBoolean(hasShutterVoiceKey, false);
        this.hasShutterVoiceWhenMute = prefs.getBoolean(hasShutterVoiceWhenMuteKey, false);
        this.cannotUseStartSmoothZoom = prefs.getBoolean(cannotUseStartSmoothZoomKey, false);
        this.cannotWriteFlashExif = prefs.getBoolean(cannotWriteFlashExifKey, false);
        Logger.log(TAG, "[loadValueFromPref] + END");
    }

    /**
     * Writes one log line per loaded value between start and end marker lines; it only reads
     * fields, so calling it again changes no state.
     */
    final void logPhoneAttrs() {
        Logger.log(TAG, "PhoneAttr start-------------------------------------------------------------");
        Logger.log(TAG, "PhoneAttr disableCameraSDK = " + disableCameraSdk);
        Logger.log(TAG, "PhoneAttr readCamNumException = " + readCamNumException);
        Logger.log(TAG, "PhoneAttr disableFrontCamera = " + disableFrontCamera);
        Logger.log(TAG, "PhoneAttr beBlurredPreviewAfterTakePic = " + beBlurredPreviewAfterTakePic);
        Logger.log(TAG, "PhoneAttr beBlurredPicAfterTakePic = " + beBlurredPicAfterTakePic);
        Logger.log(TAG, "PhoneAttr usedPreciseScreenRatio = " + usedPreciseScreenRatio);
        Logger.log(TAG, "PhoneAttr disableBackFlashMode = " + disableBackFlashMode);
        Logger.log(TAG, "PhoneAttr frontFlashModeException = " + frontFlashModeException);
        Logger.log(TAG, "PhoneAttr backFlashModeException = " + backFlashModeException);
        Logger.log(TAG, "PhoneAttr backFlashNoOn = " + backFlashNoOn);
        Logger.log(TAG, "PhoneAttr backFlashNoAuto = " + backFlashNoAuto);
        Logger.log(TAG, "PhoneAttr frontFlashNoAuto = " + frontFlashNoAuto);
        Logger.log(TAG, "PhoneAttr disableFocusMode = " + disableFocusMode);
        Logger.log(TAG, "PhoneAttr disableFocusModeContinuousPicture = " + disableFocusModeContinuousPicture);
        Logger.log(TAG, "PhoneAttr disableAutoFocusDouble = " + disableAutoFocusDouble);
        Logger.log(TAG, "PhoneAttr frontCamRotate0 = " + frontCamRotate0);
        Logger.log(TAG, "PhoneAttr frontCamRotate90 = " + frontCamRotate90);
        Logger.log(TAG, "PhoneAttr frontCamRotate180 = " + frontCamRotate180);
        Logger.log(TAG, "PhoneAttr frontCamRotate270 = " + frontCamRotate270);
        Logger.log(TAG, "PhoneAttr backCamRotate0 = " + backCamRotate0);
        Logger.log(TAG, "PhoneAttr backCamRotate90 = " + backCamRotate90);
        Logger.log(TAG, "PhoneAttr backCamRotate180 = " + backCamRotate180);
        Logger.log(TAG, "PhoneAttr backCamRotate270 = " + backCamRotate270);
        Logger.log(TAG, "PhoneAttr frontExifRotate0 = " + frontExifRotate0);
        Logger.log(TAG, "PhoneAttr frontExifRotate90 = " + frontExifRotate90);
        Logger.log(TAG, "PhoneAttr frontExifRotate180 = " + frontExifRotate180);
        Logger.log(TAG, "PhoneAttr frontExifRotate270 = " + frontExifRotate270);
        Logger.log(TAG, "PhoneAttr backExifRotate0 = " + backExifRotate0);
        Logger.log(TAG, "PhoneAttr backExifRotate90 = " + backExifRotate90);
        Logger.log(TAG, "PhoneAttr backExifRotate180 = " + backExifRotate180);
        Logger.log(TAG, "PhoneAttr backExifRotate270 = " + backExifRotate270);
        Logger.log(TAG, "PhoneAttr frontCamFlipH = " + frontCamFlipH);
        Logger.log(TAG, "PhoneAttr disableFrontExposure = " + disableFrontExposure);
        Logger.log(TAG, "PhoneAttr disableBackExposure = " + disableBackExposure);
        Logger.log(TAG, "PhoneAttr frontExposureStepOne = " + frontExposureStepOne);
        Logger.log(TAG, "PhoneAttr backExposureStepOne = " + backExposureStepOne);
        Logger.log(TAG, "PhoneAttr cannotFlashWhileAutoFocus = " + cannotFlashWhileAutoFocus);
        Logger.log(TAG, "PhoneAttr cannotSetSurfaceHolderNull = " + cannotSetSurfaceHolderNull);
        Logger.log(TAG, "PhoneAttr frontCamCannotRotate = " + frontCamCannotRotate);
        Logger.log(TAG, "PhoneAttr readExifFlashModeAbnormal = " + readExifFlashModeAbnormal);
        Logger.log(TAG, "PhoneAttr readMaxNumMeteringAreasAbnormal = " + readMaxNumMeteringAreasAbnormal);
        Logger.log(TAG, "PhoneAttr readMaxNumFocusAreasAbnormal = " + readMaxNumFocusAreasAbnormal);
        Logger.log(TAG, "PhoneAttr cannotStopPreviewWhileCreateOrResume = " + cannotStopPreviewWhileCreateOrResume);
        Logger.log(TAG, "PhoneAttr cannotRotatePreview = " + cannotRotatePreview);
        Logger.log(TAG, "PhoneAttr cannotWriteFlashStatusWhileFlashOn = " + cannotWriteFlashStatusWhileFlashOn);
        Logger.log(TAG, "PhoneAttr beScaledWhileFrontFullScreen = " + beScaledWhileFrontFullScreen);
        Logger.log(TAG, "PhoneAttr cannotFlashWhileFlashOn = " + cannotFlashWhileFlashOn);
        Logger.log(TAG, "PhoneAttr beScaledWhileBackFullScreen = " + beScaledWhileBackFullScreen);
        Logger.log(TAG, "PhoneAttr backCamCannotRotate = " + backCamCannotRotate);
        Logger.log(TAG, "PhoneAttr readSupportedFlashModesExcWhileSenseNight = " + readSupportedFlashModesExcWhileSenseNight);
        Logger.log(TAG, "PhoneAttr readSupportedSenseModesNull = " + readSupportedSenseModesNull);
        Logger.log(TAG, "PhoneAttr hasShutterVoice = " + hasShutterVoice);
        Logger.log(TAG, "PhoneAttr hasShutterVoiceWhenMute = " + hasShutterVoiceWhenMute);
        Logger.log(TAG, "PhoneAttr cannotUseStartSmoothZoom = " + cannotUseStartSmoothZoom);
        Logger.log(TAG, "PhoneAttr cannotWriteFlashExif = " + cannotWriteFlashExif);
        // The trailing newline leaves a blank line after the block in the log.
        Logger.log(TAG, "PhoneAttr end-------------------------------------------------------------\n");
    }
}
