/*
 * Central store of SDK-wide settings as public static fields. The final fields are compile-time
 * constants. The non-final ones are shared mutable settings: any code can overwrite them at
 * runtime, and every reader then sees the new value. Values cover face cropping and image quality,
 * facial action selection and timeouts, frame buffering, file paths on external storage, and the
 * switches used by the liveness verification flow.
 */
package com.zaltevio.face.videorecordersdk.config;

import com.zaltevio.face.videorecordersdk.datatype.FacialActionType;

public class ApplicationParameters {
  public static final int OFF_SET_PIXEL = 50;

  public static final int REGISTER_IMAGE_MIN_FACE_PIXEL = 200;
  public static final int USER_REGISTRATION_UPLOAD_IMAGE_QUALITY = 80;
  public static final int ID_CARD_UPLOAD_IMAGE_WIDTH = 1920;

  public static final int PAIR_VERIFICATION_IMAGE_QUALITY = 70;
  /**
   * The six action codes that may be chosen for a check, all from FacialActionType; MOUTH_CLOSE,
   * EYE_OPEN, FROWN and NORMAL are not among them.
   */
  public static final Integer[] ACTION_CANDIDATE_LIST = {
      FacialActionType.EYE_CLOSE,
      FacialActionType.MOUTH_OPEN,
      FacialActionType.HEAD_UP,
      FacialActionType.HEAD_DOWN,
      FacialActionType.HEAD_LEFT,
      FacialActionType.HEAD_RIGHT,
  };

  public static int MAX_NO_FACE_FRAME_THRESHOULD = 1000;

  public static final long PAIR_VERIFICATION_TIME_OUT_MILLISEC = 10000;
  public static final int MAX_PAIR_VERIFICATION_WAIT_DURATION_MILLISEC = 30000;
  /**
   * Default pass and fail counts that LivenessDetectionParameter starts from before its
   * constructor applies the caller's values; 3 + 1 = 4 matches that class's limit of four actions
   * in total.
   */
  public static final int MIN_NUMBER_PASS_ACTION = 3;
  public static final int MAX_NUMBER_FAIL_ACTION = 1;
  public static boolean FACE_IMAGE_SHOULD_FLIP = false;

  public static final int FACE_IMAGE_CROP_SIZE = 300;
  public static final float FACE_ENLARGE_CROP_RATIO = 1.5f;
  public static final int FACIAL_ACTION_WORKER_THREAD_POOL_SIZE = 1;
  public static final long START_COOLDOWN_MILLISECOND = 0L;
  public static final long GETREADY_TIMEOUT_MILLISECOND = 10000L;
  public static final long ACTION_TIMEOUT_MILLISECOND = 5100L;
  public static long ANIMATION_DURATION_BLINK = 200;
  public static long ANIMATION_DURATION_SHORT = 500;
  public static long ANIMATION_DURATION_LONG = 1000;
  public static long ANIMATION_DURATION_SLOW = 5000;
  public static final int FRAME_BUFFER_CAPACITY = 10;  // frames
  public static int FRAME_BUFFER_SIZE = 10;
  public static final int ZIP_BUFF_SIZE = 4096;
  // 摄像头启动是会丢弃前几帧
  public static final int SESSION_START_DROP_FRAMES = 10;
  public static int BEST_IMAGE_PICKUP_INTERVAL = 30;

  public static final int SAVE_IMAGE_THREADS = 1;
  /**
   * Absolute paths on external storage; VIDEO_FILE_PATH and PAIR_VERIFICATION_IMAGE_PATH name the
   * same directory, so files written through either end up together.
   */
  public static final String VIDEO_ZIP_FILE = "/sdcard/appdata/video.zip";
  public static final String VIDEO_UPLOAD_FILE = "/sdcard/appdata/video_zip";
  public static final String VIDEO_FILE_PATH = "/sdcard/appdata/video/";
  public static boolean SAVE_IMAGE = false;
  public static final String PAIR_VERIFICATION_IMAGE_PATH = "/sdcard/appdata/video/";

  public static final String MODEL_PATH = "/sdcard/models/model2";
  public static int MAX_DOWNSIZE_IMAGE_WITH_THRESHOULD = 1024;

  /**
   * PairVerificationConfig copies this value into each new instance, so changing it later affects
   * only configs built afterwards.
   */
  public static int MAX_PAIR_VERIFY_CNT = 3;

  /**
   * Default and current cooldown are kept as separate fields, and both start at zero milliseconds.
   */
  public static long GETREADY_COOLDOWN_MILLISECOND_DEFAULT = 0L;
  public static long GETREADY_COOLDOWN_MILLISECOND = 0L;

  public static float FACE_CROP_WIDTH_PERCENT = 1.0f;
  public static float FACE_CROP_HEIGHT_PERCENT = 0.8f;
  public static float FACE_VERTICAL_TOP_PERCENT = 0.0f;

  // Settings of the liveness SDK (LivenessDetectionSDK and the verification fragment). The crop
  // size and rotation are overwritten by LivenessDetectionParameter.setImageProcessParameter.
  public static int FACE_IMAGE_CROP_WIDTH = FACE_IMAGE_CROP_SIZE;
  public static int FACE_IMAGE_CROP_HEIGHT = FACE_IMAGE_CROP_SIZE;
  public static int PRE_ROTATION_DEGREE = 0;
  public static int HORIZONTAL_WHITE_MARGIN = 0;
  // 0 liveness only, 3 identity verification, 4 cross match
  public static int VERIFY_TYPE = 0;
  public static boolean SHOW_DEBUG_TEXT = false;
  public static boolean SAVE_EXTRA_IMAGE_IN_LAST_ACTION = false;
  public static boolean NO_DUPLICATE_ACTION = true;
  public static boolean MUST_DO_POSE = false;
  public static boolean MUST_DO_EXP = false;
}
