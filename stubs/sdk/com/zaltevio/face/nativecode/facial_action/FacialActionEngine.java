// Stand-in for the native face-action engine libfacial_action.so (the functions of facial_action_verifier_for_javaJNI): judges face presence and the requested action from the preview frames' luminance.
package com.zaltevio.face.nativecode.facial_action;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Native objects are kept in a handle table: a handle (the "pointer" the SWIG classes hold) maps to
 * a Java object; 0 is the null pointer.
 *
 * The verifier looks at each NV21 frame through the image conf (crop of the rotated/mirrored
 * frame) as a GRID x GRID map of mean luminance. A face counts as present while that map varies
 * (standard deviation above PRESENCE_STD, not too dark or bright). Once an action is selected it
 * passes when:
 * eye close (3) / mouth open (1): the frame-to-frame change of the eye / mouth band is large and
 * clearly larger than the change of the rest of the face;
 * head left/right (51/52), up/down (53/54): the centroid of the luminance edges has moved from the
 * session's neutral pose (the face when the session's first action was selected) by SHIFT in that
 * direction (image coordinates after rotation and mirroring: left = -x, up = -y), more than in the
 * other axis. The neutral pose, not the pose when the action was selected, because the user may
 * still hold the previous action's pose then.
 * It fails when the face is lost for NO_FACE_FAIL_FRAMES frames, or a head action moves twice as
 * far the opposite way. Result codes: 1000 pass, 1001 fail, 1002 not sure, 1004 no face (before an
 * action is selected).
 */
final class FacialActionEngine {
  static final int PASS = 1000;
  static final int FAIL = 1001;
  static final int NOT_SURE = 1002;
  static final int NO_FACE = 1004;

  static final int GRID = 16;
  static final double PRESENCE_STD = 12.0;
  static final double ACTION_DIFF = 10.0;
  static final double SHIFT = 0.08;
  static final int NO_FACE_FAIL_FRAMES = 15;
  static final int[] ACTIONS = {1, 3, 51, 52, 53, 54};

  private static final Map<Long, Object> objects = new ConcurrentHashMap<>();
  private static final AtomicLong nextHandle = new AtomicLong(1);

  private FacialActionEngine() {
  }

  private static long put(Object o) {
    long handle = nextHandle.getAndIncrement();
    objects.put(handle, o);
    return handle;
  }

  private static <T> T get(long handle, Class<T> type) {
    Object o = objects.get(handle);
    if (!type.isInstance(o)) {
      throw new IllegalStateException("invalid native handle " + handle + " for " + type.getSimpleName());
    }
    return type.cast(o);
  }

  // ---- std::vector<int> ----

  static final class Vec {
    final ArrayList<Integer> items = new ArrayList<>();
    long reserved;
  }

  static long new_VectorInt__SWIG_0() {
    return put(new Vec());
  }

  static long new_VectorInt__SWIG_1(long n) {
    Vec v = new Vec();
    v.items.addAll(Collections.nCopies((int) n, 0));
    return put(v);
  }

  static long VectorInt_size(long ptr, VectorInt self) {
    return get(ptr, Vec.class).items.size();
  }

  static long VectorInt_capacity(long ptr, VectorInt self) {
    Vec v = get(ptr, Vec.class);
    return Math.max(v.reserved, v.items.size());
  }

  static void VectorInt_reserve(long ptr, VectorInt self, long n) {
    Vec v = get(ptr, Vec.class);
    v.reserved = Math.max(v.reserved, n);
  }

  static boolean VectorInt_isEmpty(long ptr, VectorInt self) {
    return get(ptr, Vec.class).items.isEmpty();
  }

  static void VectorInt_clear(long ptr, VectorInt self) {
    get(ptr, Vec.class).items.clear();
  }

  static void VectorInt_add(long ptr, VectorInt self, int x) {
    get(ptr, Vec.class).items.add(x);
  }

  static int VectorInt_get(long ptr, VectorInt self, int i) {
    return get(ptr, Vec.class).items.get(i);
  }

  static void VectorInt_set(long ptr, VectorInt self, int i, int val) {
    get(ptr, Vec.class).items.set(i, val);
  }

  static void delete_VectorInt(long ptr) {
    objects.remove(ptr);
  }

  // ---- ImageForVerifyConf: how a preview frame becomes the face image ----

  static final class Conf {
    int srcWidth, srcHeight, outWidth, outHeight, rotation, margin;
    float cropWidthPercent, topPercent;
    boolean flip;
    // crop window in rotated coordinates
    int rotWidth, rotHeight, cropLeft, cropTop, cropWidth, cropHeight;

    /** Source (NV21) pixel index of the rotated/mirrored point (x, y). */
    int srcIndex(int x, int y) {
      if (flip) {
        x = rotWidth - 1 - x;
      }
      int sx, sy;
      switch (rotation) {
        case 90:
          sx = y;
          sy = srcHeight - 1 - x;
          break;
        case 180:
          sx = srcWidth - 1 - x;
          sy = srcHeight - 1 - y;
          break;
        case 270:
          sx = srcWidth - 1 - y;
          sy = x;
          break;
        default:
          sx = x;
          sy = y;
          break;
      }
      return sy * srcWidth + sx;
    }
  }

  static long new_ImageForVerifyConf(int srcWidth, int srcHeight, int outWidth, int outHeight,
      float cropWidthPercent, float topPercent, int rotation, int margin, boolean flip) {
    Conf c = new Conf();
    c.srcWidth = srcWidth;
    c.srcHeight = srcHeight;
    c.outWidth = Math.max(1, outWidth);
    c.outHeight = Math.max(1, outHeight);
    c.cropWidthPercent = cropWidthPercent;
    c.topPercent = topPercent;
    c.rotation = ((rotation % 360) + 360) % 360;
    c.margin = Math.max(0, margin);
    c.flip = flip;
    boolean swap = c.rotation == 90 || c.rotation == 270;
    c.rotWidth = swap ? srcHeight : srcWidth;
    c.rotHeight = swap ? srcWidth : srcHeight;
    // the margin is white space kept on both sides of the crop
    int usable = Math.max(1, c.rotWidth - 2 * c.margin);
    c.cropWidth = Math.max(1, Math.min(usable, Math.round(usable * (cropWidthPercent <= 0 ? 1f : cropWidthPercent))));
    c.cropHeight = Math.max(1, Math.min(c.rotHeight, Math.round((float) c.cropWidth * c.outHeight / c.outWidth)));
    c.cropLeft = (c.rotWidth - c.cropWidth) / 2;
    c.cropTop = Math.max(0, Math.min(c.rotHeight - c.cropHeight, Math.round(c.rotHeight * topPercent)));
    return put(c);
  }

  static void delete_ImageForVerifyConf(long ptr) {
    objects.remove(ptr);
  }

  // ---- FacialActionCapturedFrame ----

  static final class Captured {
    int width, height;
    int[] pixels;
  }

  static long new_FacialActionCapturedFrame() {
    return put(new Captured());
  }

  static void delete_FacialActionCapturedFrame(long ptr) {
    objects.remove(ptr);
  }

  static int FacialActionCapturedFrame_width_get(long ptr, FacialActionCapturedFrame self) {
    return get(ptr, Captured.class).width;
  }

  static int FacialActionCapturedFrame_height_get(long ptr, FacialActionCapturedFrame self) {
    return get(ptr, Captured.class).height;
  }

  static int[] FacialActionCapturedFrame_getImage(long ptr, FacialActionCapturedFrame self) {
    return get(ptr, Captured.class).pixels;
  }

  static void FacialActionCapturedFrame_freePixels(long ptr, FacialActionCapturedFrame self) {
    get(ptr, Captured.class).pixels = null;
  }

  // ---- the verifier ----

  /** A frame the verifier has looked at. */
  static final class Seen {
    byte[] nv21;
    Conf conf;
    double[] grid;
    boolean face;
    int frameId;
    long timestamp;
  }

  static final class Verifier {
    String modelPath;
    int sessionVersion;
    int action;          // 0 until SetFacialActionType
    int result = NO_FACE;
    Seen last;
    Seen identity;       // frame at the start of the action
    Seen inAction;       // frame where the action was decided
    double[] neutral;    // the face when the session's first action was selected
    int framesWithoutFace;

    synchronized void resetAction() {
      action = 0;
      result = NO_FACE;
      identity = null;
      inAction = null;
      framesWithoutFace = 0;
    }

    synchronized int append(Seen s) {
      Seen previous = last;
      last = s;
      if (result == PASS || result == FAIL) {
        return result;
      }
      if (action == 0) {
        result = s.face ? NOT_SURE : NO_FACE;
        return result;
      }
      if (!s.face) {
        if (++framesWithoutFace >= NO_FACE_FAIL_FRAMES) {
          decide(FAIL, s);
        }
        return result;
      }
      framesWithoutFace = 0;
      int judged = judge(s.grid, previous != null && previous.face ? previous.grid : null);
      if (judged != NOT_SURE) {
        decide(judged, s);
      }
      return result;
    }

    private void decide(int code, Seen s) {
      result = code;
      inAction = s;
    }

    private int judge(double[] grid, double[] previous) {
      switch (action) {
        case 3:
          return previous == null ? NOT_SURE : bandChange(grid, previous, 0.25, 0.45, 0.2, 0.8);
        case 1:
          return previous == null ? NOT_SURE : bandChange(grid, previous, 0.6, 0.85, 0.3, 0.7);
        case 51:
        case 52:
        case 53:
        case 54:
          double[] c0 = centroid(neutral);
          double[] c1 = centroid(grid);
          double dx = c1[0] - c0[0];
          double dy = c1[1] - c0[1];
          boolean horizontal = action == 51 || action == 52;
          double along = horizontal ? dx : dy;
          double across = horizontal ? dy : dx;
          if (action == 51 || action == 53) {
            along = -along;
          }
          if (along >= SHIFT && Math.abs(along) > 1.5 * Math.abs(across)) {
            return PASS;
          }
          if (-along >= 2 * SHIFT) {
            return FAIL;
          }
          return NOT_SURE;
        default:
          return NOT_SURE;
      }
    }
  }

  /** PASS when the band's mean frame-to-frame change is large and twice that of the rest. */
  static int bandChange(double[] grid, double[] previous, double top, double bottom, double left, double right) {
    double in = 0, out = 0;
    int nIn = 0, nOut = 0;
    for (int r = 0; r < GRID; r++) {
      for (int c = 0; c < GRID; c++) {
        double d = Math.abs(grid[r * GRID + c] - previous[r * GRID + c]);
        double y = (r + 0.5) / GRID, x = (c + 0.5) / GRID;
        if (y >= top && y < bottom && x >= left && x < right) {
          in += d;
          nIn++;
        } else {
          out += d;
          nOut++;
        }
      }
    }
    in /= Math.max(1, nIn);
    out /= Math.max(1, nOut);
    return (in >= ACTION_DIFF && in > 2 * out) ? PASS : NOT_SURE;
  }

  /** Centroid (0..1, 0..1) of the luminance edges (differences to the right and lower cell). */
  static double[] centroid(double[] grid) {
    double sum = 0, sx = 0, sy = 0;
    for (int r = 0; r < GRID; r++) {
      for (int c = 0; c < GRID; c++) {
        double v = grid[r * GRID + c];
        double w = (c + 1 < GRID ? Math.abs(v - grid[r * GRID + c + 1]) : 0)
            + (r + 1 < GRID ? Math.abs(v - grid[(r + 1) * GRID + c]) : 0);
        sum += w;
        sx += w * (c + 0.5) / GRID;
        sy += w * (r + 0.5) / GRID;
      }
    }
    return sum == 0 ? new double[] {0.5, 0.5} : new double[] {sx / sum, sy / sum};
  }

  /** Mean luminance of GRID x GRID cells of the crop window, 4 x 4 samples per cell. */
  static double[] grid(byte[] nv21, Conf c) {
    double[] g = new double[GRID * GRID];
    for (int r = 0; r < GRID; r++) {
      for (int col = 0; col < GRID; col++) {
        int sum = 0;
        for (int i = 0; i < 4; i++) {
          for (int j = 0; j < 4; j++) {
            int x = c.cropLeft + (int) ((col + (j + 0.5) / 4) * c.cropWidth / GRID);
            int y = c.cropTop + (int) ((r + (i + 0.5) / 4) * c.cropHeight / GRID);
            sum += nv21[c.srcIndex(Math.min(x, c.rotWidth - 1), Math.min(y, c.rotHeight - 1))] & 0xff;
          }
        }
        g[r * GRID + col] = sum / 16.0;
      }
    }
    return g;
  }

  static boolean facePresent(double[] g) {
    double mean = 0, var = 0;
    for (double v : g) {
      mean += v;
    }
    mean /= g.length;
    for (double v : g) {
      var += (v - mean) * (v - mean);
    }
    return mean > 20 && mean < 235 && Math.sqrt(var / g.length) > PRESENCE_STD;
  }

  /** The crop window scaled to outWidth x outHeight, NV21 converted to ARGB. */
  static Captured toArgb(Seen s) {
    Conf c = s.conf;
    Captured out = new Captured();
    out.width = c.outWidth;
    out.height = c.outHeight;
    out.pixels = new int[c.outWidth * c.outHeight];
    int frameSize = c.srcWidth * c.srcHeight;
    for (int oy = 0; oy < c.outHeight; oy++) {
      for (int ox = 0; ox < c.outWidth; ox++) {
        int x = c.cropLeft + ox * c.cropWidth / c.outWidth;
        int y = c.cropTop + oy * c.cropHeight / c.outHeight;
        int idx = c.srcIndex(x, y);
        int sx = idx % c.srcWidth, sy = idx / c.srcWidth;
        int yv = s.nv21[idx] & 0xff;
        int uvIndex = frameSize + (sy >> 1) * c.srcWidth + (sx & ~1);
        int v = 128, u = 128;
        if (uvIndex + 1 < s.nv21.length) {
          v = s.nv21[uvIndex] & 0xff;
          u = s.nv21[uvIndex + 1] & 0xff;
        }
        int red = clamp(yv + 1.402 * (v - 128));
        int green = clamp(yv - 0.344 * (u - 128) - 0.714 * (v - 128));
        int blue = clamp(yv + 1.772 * (u - 128));
        out.pixels[oy * c.outWidth + ox] = 0xff000000 | (red << 16) | (green << 8) | blue;
      }
    }
    return out;
  }

  private static int clamp(double v) {
    return v < 0 ? 0 : (v > 255 ? 255 : (int) v);
  }

  private static Seen see(byte[] nv21, long confPtr, int frameId, long timestamp) {
    if (nv21 == null || confPtr == 0) {
      return null;
    }
    Conf conf = get(confPtr, Conf.class);
    if (nv21.length < conf.srcWidth * conf.srcHeight) {
      return null;
    }
    Seen s = new Seen();
    s.nv21 = nv21.clone();
    s.conf = conf;
    s.grid = grid(s.nv21, conf);
    s.face = facePresent(s.grid);
    s.frameId = frameId;
    s.timestamp = timestamp;
    return s;
  }

  /** Writes the frame's face image as /sdcard/appdata/dir/name.jpg (debug mode). */
  private static boolean save(Seen s, String dir, String name, int quality) {
    Captured img = toArgb(s);
    File folder = new File(new File(Environment.getExternalStorageDirectory(), "appdata"), dir);
    if (!folder.isDirectory() && !folder.mkdirs()) {
      return false;
    }
    Bitmap bitmap = Bitmap.createBitmap(img.pixels, img.width, img.height, Bitmap.Config.ARGB_8888);
    try (OutputStream out = new FileOutputStream(new File(folder, name + ".jpg"))) {
      return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
    } catch (IOException e) {
      return false;
    } finally {
      bitmap.recycle();
    }
  }

  static long new_FacialActionVerifierForJava() {
    return put(new Verifier());
  }

  static void delete_FacialActionVerifierForJava(long ptr) {
    objects.remove(ptr);
  }

  /** The stand-in needs no model; it keeps the path and fails only without one. */
  static int FacialActionVerifierForJava_Init(long ptr, FacialActionVerifier self, String modelPath) {
    if (modelPath == null || modelPath.isEmpty()) {
      return -1;
    }
    get(ptr, Verifier.class).modelPath = modelPath;
    return 0;
  }

  static int FacialActionVerifierForJava_AppendFrame(long ptr, FacialActionVerifier self, byte[] nv21,
      long confPtr, ImageForVerifyConf2 conf, int frameId, long timestamp, int quality, boolean saveImage) {
    Verifier v = get(ptr, Verifier.class);
    Seen s = see(nv21, confPtr, frameId, timestamp);
    if (s == null) {
      return -1;
    }
    if (saveImage) {
      save(s, "frames_appended", frameId + "_" + timestamp, quality);
    }
    return v.append(s);
  }

  static int FacialActionVerifierForJava_SaveFrame(long ptr, FacialActionVerifier self, byte[] nv21,
      long confPtr, ImageForVerifyConf2 conf, int frameId, long timestamp, String tag) {
    Seen s = see(nv21, confPtr, frameId, timestamp);
    return s != null && save(s, tag == null ? "frames" : tag, frameId + "_" + timestamp, 90) ? 0 : -1;
  }

  static int FacialActionVerifierForJava_Reset(long ptr, FacialActionVerifier self) {
    get(ptr, Verifier.class).resetAction();
    return 0;
  }

  static int FacialActionVerifierForJava_RestartSession(long ptr, FacialActionVerifier self, int sessionVersion) {
    Verifier v = get(ptr, Verifier.class);
    synchronized (v) {
      v.resetAction();
      v.last = null;
      v.neutral = null;
      v.sessionVersion = sessionVersion;
    }
    return 0;
  }

  /** All actions while a face is seen, none otherwise. */
  static long FacialActionVerifierForJava_GetNextPotentialActions(long ptr, FacialActionVerifier self) {
    Verifier v = get(ptr, Verifier.class);
    Vec actions = new Vec();
    synchronized (v) {
      if (v.last != null && v.last.face) {
        for (int a : ACTIONS) {
          actions.items.add(a);
        }
      }
    }
    return put(actions);
  }

  /** Starts verifying the action from the latest frame; -1 for an unknown action or no face. */
  static int FacialActionVerifierForJava_SetFacialActionType(long ptr, FacialActionVerifier self, int action) {
    Verifier v = get(ptr, Verifier.class);
    synchronized (v) {
      boolean known = false;
      for (int a : ACTIONS) {
        known |= a == action;
      }
      if (!known || v.last == null || !v.last.face) {
        return -1;
      }
      v.action = action;
      v.result = NOT_SURE;
      v.identity = v.last;
      if (v.neutral == null) {
        v.neutral = v.last.grid;
      }
      v.framesWithoutFace = 0;
      return 0;
    }
  }

  static int FacialActionVerifierForJava_GetFacialActionVerificationResult(long ptr, FacialActionVerifier self) {
    Verifier v = get(ptr, Verifier.class);
    synchronized (v) {
      return v.result;
    }
  }

  private static long capture(Seen s, boolean save, String dir, int quality) {
    Captured img = s == null ? new Captured() : toArgb(s);
    if (s != null && save) {
      save(s, dir, s.frameId + "_" + s.timestamp, quality);
    }
    return put(img);
  }

  /** The face at the start of the current action (the latest frame if none was selected). */
  static long FacialActionVerifierForJava_GetFrameForIdentityVerification(long ptr, FacialActionVerifier self,
      int quality, int actionIndex, boolean save) {
    Verifier v = get(ptr, Verifier.class);
    synchronized (v) {
      return capture(v.identity != null ? v.identity : v.last, save, "identity_" + actionIndex, quality);
    }
  }

  /** The frame where the current action was decided (the latest frame while undecided). */
  static long FacialActionVerifierForJava_GetInActionFrameForIdentityVerification(long ptr, FacialActionVerifier self,
      int quality, int actionIndex, boolean save) {
    Verifier v = get(ptr, Verifier.class);
    synchronized (v) {
      return capture(v.inAction != null ? v.inAction : v.last, save, "in_action_" + actionIndex, quality);
    }
  }

  /** SHA-256 (hex) of the two captured frames of the current action; "" before any frame. */
  static String FacialActionVerifierForJava_GetVerificationImageSignature(long ptr, FacialActionVerifier self) {
    Verifier v = get(ptr, Verifier.class);
    List<Seen> frames = new ArrayList<>();
    synchronized (v) {
      Seen first = v.identity != null ? v.identity : v.last;
      Seen second = v.inAction != null ? v.inAction : v.last;
      if (first == null) {
        return "";
      }
      frames.add(first);
      frames.add(second);
    }
    try {
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      for (Seen s : frames) {
        md.update(s.nv21);
      }
      StringBuilder hex = new StringBuilder();
      for (byte b : md.digest()) {
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (NoSuchAlgorithmException e) {
      return "";
    }
  }
}
