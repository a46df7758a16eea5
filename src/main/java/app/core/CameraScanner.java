/*
 * Drives an Android camera preview and feeds its frames to a small pool of card recognizers. The
 * constructor fills a stack of recognizers. resumeScanning opens and configures the camera,
 * creates the thread pool and preview buffer, and starts preview once the surface exists. Each
 * onPreviewFrame pops a free recognizer, copies the frame and runs conversion, recognition and the
 * subclass's double check on the pool, then pushes the recognizer back. The first card the double
 * check accepts shuts the pool down and is handed to the activity; pauseScanning releases the
 * camera, and endScanning also stops the pool.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.TimingLogger;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.sensetime.bankcard.BankCardActivity;
import com.sensetime.card.Card;
import com.sensetime.idcard.IDCardActivity;
import com.sensetime.idcard.IDCardRecognizer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Subclasses decide how recognizers are built, how one frame is recognized and how a result is
 * confirmed; this class handles the camera, threads and focus timing around them, and registers
 * itself as the preview, focus, surface and edge callback.
 */
public abstract class CameraScanner implements Camera.PreviewCallback, Camera.AutoFocusCallback, SurfaceHolder.Callback, BaseCardRecognizer.EdgeListener {
    /**
     * Width and height in pixels of the bitmap made in prepareScanner; getGuideFrame also sizes
     * the card box from these values against a 480-unit frame.
     */
    static final int BANK_CARD_TARGET_HEIGHT = 270;
    static final int BANK_CARD_TARGET_WIDTH = 428;
    /**
     * connectToCamera sleeps this many milliseconds between failed opens and stops retrying once
     * the next constant's 200 ms have elapsed.
     */
    private static final int CAMERA_CONNECT_RETRY_INTERVAL = 50;
    private static final int CAMERA_CONNECT_TIMEOUT = 200;
    static final int ORIENTATION_PORTRAIT = 1;
    private static final String TAG = CameraScanner.class.getSimpleName();
    /**
     * Caps both the recognizer count and the pool size, each further limited by the processor
     * count: 8 cores give 3, 2 cores give 2.
     */
    private static final int MAX_RECOGNIZE_THREAD = 3;
    DoubleChecker checker;
    private ExecutorService executor;
    /**
     * Autofocus timestamps in milliseconds; a start of 0 means no focus has been triggered since
     * prepareScanner, and completed < started means one is still running.
     */
    private long mAutoFocusCompletedAt = 0;
    private long mAutoFocusStartedAt = 0;
    private Camera mCamera = null;
    private boolean isSurfaceValid = false;

    /**
     * Multiplied by 90 to get the rotation used for frame conversion, and selects the guide-frame
     * formula; onPreviewFrame resets it to portrait on the first frame.
     */
    private int mFrameOrientation = ORIENTATION_PORTRAIT;
    private boolean mFirstPreviewFrame = true;
    private long mFirstPreviewFrameAt = 0;

    private boolean mSuppressScan = false;


    /**
     * Enabled means continuous-video focus was set in prepareScanner; active means the focus-move
     * callback has fired at least once. shallStartAutoFocus reads both.
     */
    private boolean isFMCVEnabled = false;
    private boolean isFMCVActive = false;
    /**
     * Single callback buffer handed to the camera; set to null on pause so resumeScanning sizes a
     * new one for the next camera.
     */
    private byte mPreviewBuffer[];
    /**
     * Defaults until prepareScanner stores the chosen preview size; frame conversion and the guide
     * frame read these.
     */
    int mPreviewWidth = 1280;
    int mPreviewHeight = 960;
    /**
     * Weak so the scanner does not keep the activity alive; get() can return null once it is
     * collected.
     */
    protected WeakReference<ScanActivity> mScanActivityRef;

    private Bitmap detectedBitmap;
    public List<BaseCardRecognizer> recognizers;
    /**
     * Recognizers not currently assigned to a frame: onPreviewFrame pops one and the worker pushes
     * it back when done, while recognizers keeps the full set.
     */
    public Stack<BaseCardRecognizer> availableRecognizers;
    private long captureStart;

    /**
     * Guide rectangles cached by orientation, preview height and width, shared between worker
     * threads.
     */
    private Map<String, Rect> guideFrameMap = Collections.synchronizedMap(new HashMap<String, Rect>());

    public CameraScanner(ScanActivity scanActivityRef, int surfaceOrientation) {
        mScanActivityRef = new WeakReference<>(scanActivityRef);
        mFrameOrientation = surfaceOrientation;

        availableRecognizers = new Stack<>();
        int maxThreads = Math.min(MAX_RECOGNIZE_THREAD, Runtime.getRuntime().availableProcessors());
        for (int i = 0; i < maxThreads; i++) {
            try {
                // Each recognizer reports edge updates back to onEdgeUpdate through the listener
                // set below.
                BaseCardRecognizer recognizer = initRecognizer(mScanActivityRef.get().getApplicationContext());
                recognizer.recognizeListener = this;
                availableRecognizers.push(recognizer);
            } catch (RecognizerException ex) {
                // A failing recognizer ends the activity with result code 3, but the loop still
                // tries to build the rest.
                ex.printStackTrace();
                if (mScanActivityRef.get() != null) {
                    mScanActivityRef.get().setResultAndFinish(3, null);
                }
            }
        }
        recognizers = new ArrayList<>(availableRecognizers);
    }

    public abstract BaseCardRecognizer initRecognizer(Context applicationContext) throws RecognizerException;

    public abstract Card onRecognize(BaseCardRecognizer recognizer, Rect guideFrameInPreview, Rect previewFrame, Bitmap bitmapFrame);

    public abstract DoubleChecker initDoubleChecker();

    void createExecutor() {
        // Same cap as the constructor, so each thread can normally find a free recognizer.
        final int CORES = Math.min(MAX_RECOGNIZE_THREAD, Runtime.getRuntime().availableProcessors());
        executor = Executors.newFixedThreadPool(CORES);
    }

    @SuppressLint("NewApi")
    void prepareScanner() {
        // Resetting these makes shallStartAutoFocus treat the next preview as fresh and wait for a
        // new first frame.
        mFirstPreviewFrame = true;
        mFirstPreviewFrameAt = 0;
        mAutoFocusCompletedAt = mAutoFocusStartedAt = 0;

        if (mCamera == null) {
            mCamera = connectToCamera(CAMERA_CONNECT_RETRY_INTERVAL, CAMERA_CONNECT_TIMEOUT);
            if (mCamera == null) {
                return;
            }
            // Rotates only the displayed preview by 90 degrees; callback frames are turned later
            // during conversion using mFrameOrientation.
            mCamera.setDisplayOrientation(90);
            Camera.Parameters params = mCamera.getParameters();

            try {
                // make sure the focus-move callback exists on this platform before using it
                final Class<?> clz = Class.forName("android.hardware.Camera$AutoFocusMoveCallback");
                // getMethod throws NoSuchMethodException when the method is missing, which falls
                // through to plain auto focus below.
                mCamera.getClass().getMethod("setAutoFocusMoveCallback", clz);
                mCamera.setAutoFocusMoveCallback(new Camera.AutoFocusMoveCallback() {

                    @Override
                    public void onAutoFocusMoving(boolean start, Camera camera) {
                        // Marks continuous focus as working on the first callback, whether it
                        // reports the start or the end of a movement.
                        if (!isFMCVActive)
                            isFMCVActive = true;
                    }
                });

                if (params.getSupportedFocusModes().contains(
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);

                    // With this flag set, makePreviewGo skips its immediate focus and
                    // shallStartAutoFocus waits for continuous focus first.
                    isFMCVEnabled = true;
                } else {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            } catch (NoSuchMethodException e) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            } catch (ClassNotFoundException e) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            // The chosen size is stored so buffer sizing, frame conversion and the guide frame use
            // the camera's real dimensions.
            Camera.Size previewSize = findBestPreviewSize();
            mPreviewWidth = previewSize.width;
            mPreviewHeight = previewSize.height;
            params.setPreviewSize(previewSize.width, previewSize.height);

            mCamera.setParameters(params);
        }

        // Allocated once and kept across pause and resume, since its size never changes.
        if (detectedBitmap == null) {
            detectedBitmap = Bitmap.createBitmap(BANK_CARD_TARGET_WIDTH, BANK_CARD_TARGET_HEIGHT, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Scores each supported size and keeps the cheapest; the cost multiplies how far the size's
     * aspect differs from the screen's by how far its width is from 1920.
     */
    private Camera.Size findBestPreviewSize() {
        Camera.Parameters parameters = mCamera.getParameters();
        List<Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();
        WindowManager window = (WindowManager) mScanActivityRef.get().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        // x holds the display height and y its width, so for a portrait screen the landscape
        // camera size is compared with the screen turned on its side.
        Point screenResolution = new Point(display.getHeight(), display.getWidth());
        Camera.Size selectedSize = null;
        if (supportedSizes != null && supportedSizes.size() > 0) {
            double minCost = Double.MAX_VALUE;
            for (Camera.Size size : supportedSizes) {
                // Sizes 1640 pixels wide are never selected.
                if (size.width == 1640) {
                    continue;
                }
                // On a 1080x1920 portrait display, 1920x1080 gives ratio 1920*1080/(1080*1920) = 1
                // and cost 1*1 = 1, while 1280x960 gives ratio 0.75 and cost 1.25*1.333 ≈ 1.67, so
                // 1920x1080 wins.
                double screenTargetRatio = (double) (size.width * screenResolution.y) / (size.height * screenResolution.x);
                double cost = (1 + Math.abs((1 - screenTargetRatio))) * (1 + Math.abs(1 - (double) size.width / 1920.0));
                if (cost < minCost) {
                    selectedSize = size;
                    minCost = cost;
                }
            }
        }
        // Stays null when the camera lists no preview sizes.
        return selectedSize;
    }

    /**
     * Returns false only when no camera can be opened; otherwise it wires the camera and surface
     * and starts preview at once if the surface already exists, leaving surfaceCreated to start it
     * otherwise.
     */
    boolean resumeScanning(SurfaceHolder sh) {
        if (mCamera == null) {
            prepareScanner();
        }

        if (mCamera == null) {
            return false;
        }

        assert sh != null;

        // The pool and checker are made together and only when missing, which after a detection
        // means pauseScanning cleared the shut-down pool so a fresh one is built here.
        if (executor == null) {
            createExecutor();
            checker = initDoubleChecker();
        }
        if (mPreviewBuffer == null) {
            Camera.Parameters params = mCamera.getParameters();
            int previewFormat = params.getPreviewFormat();
            // Integer division: a 12-bit format such as NV21 gives 1 byte, so a 1280x960 preview
            // gets a 1280*960*1*3 = 3,686,400-byte buffer.
            int bytesPerPixel = ImageFormat.getBitsPerPixel(previewFormat)
                    / 8;
            mPreviewBuffer = new byte[mPreviewWidth * mPreviewHeight
                    * bytesPerPixel * 3];

            // With setPreviewCallbackWithBuffer the camera only delivers frames into registered
            // buffers, so onPreviewFrame must hand this one back each time.
            mCamera.addCallbackBuffer(mPreviewBuffer);
        }
        // Registers for surfaceCreated and surfaceDestroyed, which start and stop preview as the
        // surface comes and goes.
        sh.addCallback(this);
        sh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mCamera.setPreviewCallbackWithBuffer(this);

        if (isSurfaceValid) {
            makePreviewGo(sh);
        }
        captureStart = System.currentTimeMillis();
        return true;
    }

    /**
     * Releases the camera and drops the buffer so the next resumeScanning reopens and reconfigures
     * both; the pool is only forgotten when already shut down, so a running pool survives a pause.
     * All errors are ignored.
     */
    public synchronized void pauseScanning() {
        try {
            if (mCamera != null) {
                try {
                    mCamera.stopPreview();
                    mCamera.setPreviewDisplay(null);
                } catch (Exception e1) {
                }

                // Clearing the callback before release stops further frames reaching
                // onPreviewFrame.
                mCamera.setPreviewCallback(null);
                mCamera.release();
                mPreviewBuffer = null;
                mCamera = null;
            }
            if (executor != null && executor.isShutdown()) {
                executor = null;
                checker = null;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Unlike pauseScanning, also shuts the pool down; running tasks check isShutdown at several
     * steps and skip the remaining ones.
     */
    public void endScanning() {
        if (mCamera != null) {
            pauseScanning();
        }
        if (executor != null) {
            executor.shutdown();
            executor = null;
            checker = null;
        }
        mPreviewBuffer = null;
    }

    /**
     * Attaches the surface and starts preview, returning false if either step throws; without
     * continuous focus it also starts one autofocus right away.
     */
    private boolean makePreviewGo(SurfaceHolder sh) {
        assert sh != null;
        assert sh.getSurface() != null;

        // Makes the next frame restamp mFirstPreviewFrameAt, which the focus delay is measured
        // from.
        mFirstPreviewFrame = true;

        try {
            mCamera.setPreviewDisplay(sh);
        } catch (IOException e) {
            return false;
        }
        try {
            mCamera.startPreview();
            if (!isFMCVEnabled) {
                triggerAutoFocus();
            }
        } catch (final RuntimeException e) {
            return false;
        }
        return true;
    }

    /**
     * The first argument is the sleep in milliseconds between attempts and the second the total
     * retry window, so with 50 and 200 roughly four opens are tried before null is returned. Only
     * a RuntimeException, as thrown when the camera is in use, leads to a retry, and an
     * interrupted sleep is ignored.
     */
    private Camera connectToCamera(int maxOpenCameraAttempts,
                                   int maxOpenCameraRetryMs) {
        Camera result = null;
        long start = System.currentTimeMillis();
        do {
            try {
                result = Camera.open();
                break;
            } catch (final RuntimeException e) {
                // retry shortly later
                try {
                    Thread.sleep(maxOpenCameraAttempts);
                } catch (final InterruptedException stopTrying) {
                }
            } catch (final Exception e) {
                maxOpenCameraRetryMs = 0;
                break;
            }
        } while (System.currentTimeMillis() - start < maxOpenCameraRetryMs);
        return result;
    }


    /**
     * Computes the card guide rectangle in preview-frame coordinates and caches it per key;
     * callers get a copy, so changing it leaves the cache intact.
     */
    Rect getGuideFrame(int deviceOrientation, int previewFrameHeight, int previewFrameWidth) {
        String key = String.format(Locale.US, "%d_%d_%d", deviceOrientation,
                previewFrameHeight, previewFrameWidth);
        if (guideFrameMap.get(key) == null) {
            Rect guideFrame = new Rect();
            int extraWidth = 0;
            int extraHeight = 0;
            int screenHeight, screenWidth, horizontalMargin, verticalMargin, previewUsableWidth;
            int guideFrameSize = 480;
            screenHeight = mScanActivityRef.get().getWindow().getDecorView().getHeight();
            screenWidth = mScanActivityRef.get().getWindow().getDecorView().getWidth();
            // The branches compare preview and screen shapes through cross products; the extra
            // sizes come out zero or negative, and stay 0 when the products are equal or the
            // mPreviewHeight test fails.
            if (previewFrameWidth * screenWidth < previewFrameHeight * screenHeight) {
                if(mPreviewHeight >= 720){
                    // Example: preview 1280x960 on a 1080x1920 window gives 1280*1080 < 960*1920
                    // and ratio 0.75, so extraWidth = 321-428 = -107 and extraHeight = 202-270 =
                    // -68.
                    extraWidth = (int) ((double) (previewFrameWidth * screenWidth) / (previewFrameHeight * screenHeight) * BANK_CARD_TARGET_WIDTH) - BANK_CARD_TARGET_WIDTH;
                    extraHeight = (int) ((double) (previewFrameWidth * screenWidth) / (previewFrameHeight * screenHeight) * BANK_CARD_TARGET_HEIGHT) - BANK_CARD_TARGET_HEIGHT;
                }
            } else if (previewFrameWidth * screenWidth > previewFrameHeight * screenHeight) {
                if(mPreviewHeight < 720){
                    extraWidth   = (int) ((double) (previewFrameHeight * screenHeight) / (previewFrameWidth * screenWidth) * BANK_CARD_TARGET_WIDTH) - BANK_CARD_TARGET_WIDTH;
                    extraHeight  = (int) ((double) (previewFrameHeight * screenHeight) / (previewFrameWidth * screenWidth) * BANK_CARD_TARGET_HEIGHT) - BANK_CARD_TARGET_HEIGHT;
                }
            }
            // Continuing the example: 480/960*1280 gives 640, horizontalMargin (640-270+68)/2 =
            // 219 and verticalMargin (480-428+107)/2 = 79.
            previewUsableWidth = (int) (((float) guideFrameSize / previewFrameHeight) * previewFrameWidth);
            horizontalMargin = (previewUsableWidth - BANK_CARD_TARGET_HEIGHT - extraHeight) / 2;
            verticalMargin = (guideFrameSize - BANK_CARD_TARGET_WIDTH - extraWidth) / 2;

            float leftPaddingRatio, topPaddingRatio;
            leftPaddingRatio = (float) verticalMargin / guideFrameSize;
            topPaddingRatio = (float) horizontalMargin / previewUsableWidth;
            float leftScaleRatio, topScaleRatio;
            leftScaleRatio = (float) ((guideFrameSize - BANK_CARD_TARGET_HEIGHT - extraHeight) / 2) / guideFrameSize;
            topScaleRatio = (float) ((previewUsableWidth - BANK_CARD_TARGET_WIDTH - extraWidth) / 2) / previewUsableWidth;
            float left, top;
            left = top = 0;
            // Orientations 1 and 2 use the padding ratios, 3 and 4 the scale ratios with card
            // width and height swapped; any other value leaves left and top at 0, so the box
            // covers the whole frame.
            switch (deviceOrientation) {
                case ORIENTATION_PORTRAIT:
                case 2:
                    left = previewFrameHeight * leftPaddingRatio;
                    top = previewFrameWidth * topPaddingRatio;
                    break;

                case 4:
                case 3:
                    left = previewFrameHeight * leftScaleRatio;
                    top = previewFrameWidth * topScaleRatio;
                    break;
            }
            // Right and bottom mirror the left and top margins; in the example left ≈ 158 and top
            // ≈ 438 give about (158, 438, 802, 842), close to the card's 428:270 shape.
            guideFrame.left = (int) left;
            guideFrame.top = (int) top;
            guideFrame.right = guideFrame.left + (int) (previewFrameHeight - left * 2);
            guideFrame.bottom = guideFrame.top + (int) (previewFrameWidth - top * 2);
            guideFrameMap.put(key, guideFrame);
        }
        Rect guideFrame = guideFrameMap.get(key);
        return new Rect(guideFrame);
    }

    /**
     * Uses the current orientation and the chosen preview size.
     */
    Rect getGuideFrame() {
        return getGuideFrame(mFrameOrientation, mPreviewHeight, mPreviewWidth);
    }

    Rect getGuideFrame(int previewFrameHeight, int previewFrameWidth) {
        return getGuideFrame(mFrameOrientation, previewFrameHeight, previewFrameWidth);
    }


    void setDeviceOrientation(int deviceOrientation) {
        mFrameOrientation = deviceOrientation;
    }

    /**
     * Starts preview and tells the activity with code 1 only when a camera is open; otherwise the
     * surface is not marked valid.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera != null) {
            isSurfaceValid = true;
            mScanActivityRef.get().onFirstFrame(1);
            makePreviewGo(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops preview before the surface goes away and clears the flag so resumeScanning does
        // not start preview on a missing surface.
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (Exception e) {
            }
        }
        isSurfaceValid = false;
    }

    /**
     * Null when every recognizer is busy, in which case the frame is skipped.
     */
    private BaseCardRecognizer getRecognizer() {
        if (availableRecognizers.isEmpty()) {
            return null;
        }
        return availableRecognizers.pop();
    }

    private void releaseRecognizer(BaseCardRecognizer recognizer) {
        availableRecognizers.push(recognizer);
    }

    /**
     * Runs for each buffered frame: checks focus timing, hands a copy of the frame to a worker
     * with a free recognizer, then returns the buffer to the camera.
     */
    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        if (data == null) {
            return;
        }

        if (shallStartAutoFocus()) {
            triggerAutoFocus();
        }

        // The first frame after preview start fixes the time the focus delay counts from and
        // resets orientation to portrait.
        if (mFirstPreviewFrame) {
            mFirstPreviewFrame = false;
            mFirstPreviewFrameAt = System.currentTimeMillis();
            setDeviceOrientation(ORIENTATION_PORTRAIT);
        }

        final CameraScanner self = this;
        final BaseCardRecognizer recognizer = getRecognizer();
        // Frames arriving with no pool, a shut-down pool or no free recognizer are not recognized,
        // but their buffer is still returned below.
        if (executor != null && !executor.isShutdown() && recognizer != null) {
            try {
                // Copied because the original buffer goes back to the camera at the end of this
                // method and is overwritten while the worker runs.
                final byte[] frameData = data.clone();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The task may start after endScanning or a detection shut the pool,
                            // so it checks again before doing any work.
                            if (!(executor != null && !executor.isShutdown())) {
                                return;
                            }
                            // Local copies keep this task on the pool and checker it started with
                            // even if the fields are later cleared or replaced.
                            ExecutorService cachedExecutor = executor;
                            DoubleChecker cachedDoubleChecker = checker;

                            // Portrait (1) gives 90 degrees.
                            final int rotation = mFrameOrientation * 90;

                            Rect guideFrameInPreview = getGuideFrame();
                            Rect previewFrame = new Rect();
                            // The conversion area is the guide frame grown by its left offset on
                            // each side, so left becomes 0; a guide of (158, 438, 802, 842) gives
                            // (0, 280, 960, 1000).
                            previewFrame.left = guideFrameInPreview.left - guideFrameInPreview.left;
                            previewFrame.right = guideFrameInPreview.right + guideFrameInPreview.left;
                            previewFrame.top = guideFrameInPreview.top - guideFrameInPreview.left;
                            previewFrame.bottom = guideFrameInPreview.bottom + guideFrameInPreview.left;
                            TimingLogger timings = new TimingLogger("STTiming", "onPreviewFrame new thread");
                            Bitmap mBitmap = null;
                            // Locking the pool object lets only one worker convert a frame at a
                            // time, while recognition below runs in parallel.
                            synchronized (cachedExecutor) {
                                timings.addSplit("synchronized waiting for NV21ToRGBABitmap");
                                if (!cachedExecutor.isShutdown()) {
                                    mBitmap = ImageUtils.nv21ToRgbaBitmap(
                                            frameData,
                                            mPreviewWidth,
                                            mPreviewHeight,
                                            rotation,
                                            previewFrame,
                                            mScanActivityRef.get().getApplicationContext());
                                }
                            }
                            timings.addSplit("NV21ToRGBABitmap");
                            if (!cachedExecutor.isShutdown()) {
                                Card recognizedCard = self.onRecognize(recognizer, guideFrameInPreview, previewFrame, mBitmap);
                                timings.addSplit("recognizeCard");
                                if (recognizedCard != null && cachedDoubleChecker != null) {
                                    // The check is serialized; the first card it accepts shuts the
                                    // pool down, so other workers skip checking and reporting
                                    // another card.
                                    synchronized (cachedDoubleChecker) {
                                        if (!cachedExecutor.isShutdown()) {
                                            boolean doubleChecked = cachedDoubleChecker.doubleCheck(recognizedCard);
                                            timings.addSplit("doubleCheck");
                                            if (doubleChecked && !cachedExecutor.isShutdown()) {
                                                cachedExecutor.shutdown();
                                                // ID-card activities also receive the face image
                                                // from the recognizer, bank-card activities only the
                                                // detected card image; other activity types get
                                                // nothing.
                                                if (mScanActivityRef.get() instanceof IDCardActivity) {
                                                    mScanActivityRef.get().onCardDetected(recognizedCard, recognizer.getImgCardDetected(), ((IDCardRecognizer) recognizer).getImgCardFace());
                                                } else if (mScanActivityRef.get() instanceof BankCardActivity) {
                                                    mScanActivityRef.get().onCardDetected(recognizedCard, recognizer.getImgCardDetected());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            timings.dumpToLog();
                        } catch (Exception ex) {
                        } catch (OutOfMemoryError error) {
                        } finally {
                            // Errors and out-of-memory are swallowed so one bad frame does not
                            // stop scanning, and the recognizer returns to the free stack whatever
                            // happened.
                            releaseRecognizer(recognizer);
                        }
                    }
                });
            } catch (RejectedExecutionException e) {
                // A rejected task never runs its finally block, so the recognizer is returned
                // here.
                releaseRecognizer(recognizer);
            }
        }

        // hand the buffer back to the camera for the next frame
        if (camera != null) {
            camera.addCallbackBuffer(data);
        }
    }

    @Override
    public void onEdgeUpdate(BaseCardRecognizer recognizer) {
        // Forwards the recognizer's detection info only while the activity still exists.
        if (mScanActivityRef.get() != null)
            mScanActivityRef.get().onEdgeUpdate(recognizer.getDetectionInfo());
    }

    /**
     * Continuous-video mode is switched to auto before autoFocus, and focus then stays in auto.
     * An error counts as a finished autofocus, so the next one may start 1500 ms later.
     */
    void triggerAutoFocus() {
        try {
            // Stamped before the request so shallStartAutoFocus returns false until onAutoFocus or
            // the catch below records completion.
            mAutoFocusStartedAt = System.currentTimeMillis();

            Camera.Parameters params = mCamera.getParameters();
            // don't do AF when we are in continuous-video mode
            if (params.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                // so change the mode to auto, do the AF
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                mCamera.setParameters(params);
            }
            mCamera.autoFocus(this);
        } catch (RuntimeException ex) {
            new StringBuilder().append("autoFocus error:").append(ex);
            mAutoFocusCompletedAt = System.currentTimeMillis();
        }
    }

    /**
     * Example: a focus completing at t = 10,000 ms allows the next one only once the clock passes
     * 11,500 ms.
     */
    boolean shallStartAutoFocus() {
        // No focus yet since prepareScanner: without continuous focus start one now; with it, wait
        // 1000 ms after the first frame if focus-move callbacks arrived, else 200 ms, and return
        // false while no frame has been seen.
        if (mAutoFocusStartedAt == 0) {
            // at the very beginning, if the mobile phone doesn't support FMCV, start first AF
            if (!isFMCVEnabled) {
                return true;
            }

            // otherwise wait for 200ms and see if we can receive some callbacks of
            // FMCV.
            if (isFMCVActive)
                return mFirstPreviewFrameAt != 0 && System.currentTimeMillis() - mFirstPreviewFrameAt > 1000;
            else
                return mFirstPreviewFrameAt != 0 && System.currentTimeMillis() - mFirstPreviewFrameAt > 200;
        }

        // A started focus has not completed yet.
        if (mAutoFocusCompletedAt < mAutoFocusStartedAt) {
            return false;
        }

        // wait for at least 1500 ms between consecutive AF operations.
        return System.currentTimeMillis() - mAutoFocusCompletedAt > 1500;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // Success is ignored, so a failed focus also counts as completed and starts the 1500 ms
        // wait.
        mAutoFocusCompletedAt = System.currentTimeMillis();
    }


    /**
     * Non-static inner class, so each checker belongs to one scanner; subclasses decide when a
     * card counts as confirmed.
     */
    public abstract class DoubleChecker {
        public boolean checkForField(List<String> compare, String field) {
            // Appends the field to the caller's list and reports true once it has appeared at
            // least twice: with ["A"] and "A" the list becomes ["A", "A"] and the result is true.
            // The list grows on every call.
            compare.add(field);
            return (Collections.frequency(compare, field) >= 2);
        }

        public abstract boolean doubleCheck(Card card);
    }
}
