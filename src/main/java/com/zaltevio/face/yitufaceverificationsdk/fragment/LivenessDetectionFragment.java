package com.zaltevio.face.yitufaceverificationsdk.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obverix.hqdapp.R;
import com.zaltevio.camerasdk.CameraManager;
import com.zaltevio.face.nativecode.facial_action.FacialActionVerifierNativeFactory;
import com.zaltevio.face.utilities.datatype.ActionResult;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.utilities.utils.ResourceGetter;
import com.zaltevio.face.videorecordersdk.backend.ServiceURLs;
import com.zaltevio.face.videorecordersdk.config.ApplicationParameters;
import com.zaltevio.face.videorecordersdk.datatype.AccessInfo;
import com.zaltevio.face.videorecordersdk.datatype.FacialActionType;
import com.zaltevio.face.videorecordersdk.datatype.PairVerificationConfig;
import com.zaltevio.face.yitufaceverificationsdk.activities.VerificationCallback;
import com.zaltevio.face.yitufaceverificationsdk.activities.VerifyActivity;
import com.zaltevio.face.yitufaceverificationsdk.backend.ActionSequenceManager;
import com.zaltevio.face.yitufaceverificationsdk.backend.FacePairVerifierClientIf;
import com.zaltevio.face.yitufaceverificationsdk.backend.TestRecorder;
import com.zaltevio.face.yitufaceverificationsdk.controller.VerificationManager;
import com.zaltevio.face.yitufaceverificationsdk.datatype.DetectionFrame;
import com.zaltevio.face.yitufaceverificationsdk.datatype.Frame;
import com.zaltevio.face.yitufaceverificationsdk.datatype.LivenessDetectionParameter;
import com.zaltevio.face.yitufaceverificationsdk.handler.LivenessVerificationHandlerIf;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.ActionVerifierFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The liveness detection screen: camera preview, the action to perform, count-down and progress.
 * prepareResource() readies the action verifier and the VerificationManager, start() begins the
 * session; from then on preview frames go to the VerificationManager, whose session thread drives
 * this fragment through VerificationCallback. The result goes to the handler: first
 * onVerificationSuccess / onVerificationFail, then onPairVerificationImg with the captured images.
 */
public class LivenessDetectionFragment extends Fragment implements VerificationCallback,
        VerifyActivity, SurfaceHolder.Callback, CameraManager.CameraPreviewDataCallback {
    public static final String TAG = "LivenessDetectionFragment";

    // audio ids 1-12 of VerificationCallback.playAudio
    private static final String[] AUDIO_NAMES = {
            "yitu_eye_close_audio", "yitu_mouth_open_audio", "yitu_head_left_audio",
            "yitu_head_down_audio", "yitu_head_up_audio", "yitu_head_right_audio",
            "yitu_verification_fail_audio", "yitu_verification_pass_audio", "yitu_next_action_audio",
            "yitu_get_ready_audio", "yitu_not_user_audio", "yitu_time_out_audio"};

    private UserInfo userInfo;
    private LivenessDetectionParameter parameter;
    private LivenessVerificationHandlerIf handler;
    private FacePairVerifierClientIf pairVerifierClient;
    private boolean autoStart;

    private ActionVerifierFactory verifierFactory;
    private VerificationManager verificationManager;
    private boolean sessionStarted = false;
    private volatile boolean started = false;
    private volatile boolean finished = false;

    private CameraManager.CameraProxy camera;
    private SurfaceHolder surfaceHolder;

    private final List<DetectionFrame> capturedFrames = new ArrayList<>();
    private volatile String signature;

    private TextView hintText;
    private TextView timeText;
    private TextView progressText;
    private TextView debugText;
    private ImageView actionImage;
    private int actionImageType = -1;
    private MediaPlayer player;
    private CountDownTimer countDownTimer;
    private Toast waitToast;

    public void setup(UserInfo userInfo, LivenessDetectionParameter parameter,
            LivenessVerificationHandlerIf handler, FacePairVerifierClientIf pairVerifierClient,
            boolean autoStart) {
        this.userInfo = userInfo;
        this.parameter = parameter;
        this.handler = handler;
        this.pairVerifierClient = pairVerifierClient;
        this.autoStart = autoStart;
    }

    /**
     * Opens the pair verification session for the user (only used when images are compared).
     */
    public void startPairVerificationSession() {
        AccessInfo accessInfo = userInfo.getAccessInfo();
        pairVerifierClient.initClient(ServiceURLs.getStartPairVerifySessionURL(),
                ServiceURLs.getPairVerifySesionURL(), ServiceURLs.getEndPairVerifySessionURL(),
                accessInfo);
        pairVerifierClient.startSession(userInfo.getUserId(), accessInfo.getAccessId(),
                accessInfo.getAccessKey(),
                new PairVerificationConfig(parameter.getPairVerificationMode(), null));
    }

    /**
     * Loads the action sequences and the face-action engine (throws if the engine cannot start)
     * and builds the VerificationManager.
     */
    public void prepareResource() throws Exception {
        ActionSequenceManager.initSequences();
        verifierFactory = new FacialActionVerifierNativeFactory();
        verifierFactory.getResource();
        int samples = sampleNumber(parameter.getPairVerificationMode());
        VerificationManager manager = new VerificationManager(this, verifierFactory,
                pairVerifierClient, samples > 0, samples,
                parameter.getLivenessDetectionMode() == 1,
                parameter.getMinPass(), parameter.getMaxFail());
        manager.setUserInfo(userInfo);
        manager.setCallback(this);
        verificationManager = manager;
    }

    /**
     * Pair verification mode (as LivenessDetectionSDK sets it) to the number of action images sent
     * for comparison: 1 compares 3, 2 compares 1, 0 none.
     */
    private static int sampleNumber(int pairVerificationMode) {
        switch (pairVerificationMode) {
            case 1:
                return 3;
            case 2:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Starts the session. Throws NullPointerException when the resources are not prepared or the
     * fragment was destroyed.
     */
    public void start() {
        if (verificationManager == null) {
            throw new NullPointerException("LivenessDetectionFragment not prepared");
        }
        if (sessionStarted) {
            return;
        }
        synchronized (capturedFrames) {
            capturedFrames.clear();
        }
        signature = null;
        finished = false;
        TestRecorder.startTest();
        verificationManager.setTextView(hintText);
        verificationManager.start();
        sessionStarted = true;
        started = true;
    }

    /**
     * Stops the session and the camera and frees everything (the SDK calls this when it recycles
     * the fragment).
     */
    public void destory() {
        started = false;
        finished = true;
        releaseCamera();
        if (verificationManager != null && sessionStarted) {
            verificationManager.stop();
        }
        verificationManager = null;
        sessionStarted = false;
        Frame.converter = null;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (waitToast != null) {
            waitToast.cancel();
            waitToast = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);

        SurfaceView preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        actionImage = new ImageView(context);
        actionImage.setVisibility(View.GONE);
        root.addView(actionImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setBackgroundColor(0x66000000);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        panel.setPadding(padding, padding * 4, padding, padding);
        hintText = addText(panel, 20);
        hintText.setId(R.id.hintTextText);
        timeText = addText(panel, 16);
        progressText = addText(panel, 14);
        debugText = addText(panel, 12);
        timeText.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        debugText.setVisibility(ApplicationParameters.SHOW_DEBUG_TEXT ? View.VISIBLE : View.GONE);
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        return root;
    }

    private static TextView addText(LinearLayout parent, int sp) {
        TextView text = new TextView(parent.getContext());
        text.setTextColor(Color.WHITE);
        text.setTextSize(sp);
        text.setGravity(Gravity.CENTER);
        parent.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return text;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (finished && sessionStarted) {
            return;
        }
        openCamera();
        if (autoStart && verificationManager != null && !sessionStarted && !finished) {
            start();
        }
    }

    @Override
    public void onPause() {
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        surfaceHolder = null;
        hintText = null;
        super.onDestroyView();
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = CameraManager.open(getActivity(), parameter.useBackCamera(),
                    parameter.getAspectRatio(), parameter.getMaxPreviewWidth());
            camera.setPreviewDataCallback(this);
            if (surfaceHolder != null) {
                camera.startPreview(surfaceHolder);
            }
        } catch (RuntimeException | IOException e) {
            LogUtil.e(TAG, "cannot open the camera", e);
            releaseCamera();
            finishWithError(128, "无法打开摄像头");
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Ends without a session result: the handler gets the failure and no images.
     */
    private void finishWithError(int reason, String text) {
        if (finished && sessionStarted) {
            return;
        }
        finished = true;
        started = false;
        if (handler != null) {
            handler.onVerificationFail(reason, 0, text);
            handler.onPairVerificationImg(new ArrayList<DetectionFrame>(), null, null);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, CameraManager.CameraProxy proxy, int orientation) {
        VerificationManager manager = verificationManager;
        if (started && !finished && manager != null) {
            manager.onPreviewFrame(data, proxy, orientation);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            try {
                camera.startPreview(holder);
            } catch (IOException | RuntimeException e) {
                LogUtil.e(TAG, "cannot start the preview", e);
                releaseCamera();
                finishWithError(128, "无法打开摄像头");
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }

    private void onUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    private void setHint(final String text) {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                if (hintText != null && text != null) {
                    hintText.setText(text);
                }
            }
        });
    }

    // ---- VerificationCallback (called on the session thread) ----

    @Override
    public void playAudio(int audioId) {
        final Activity activity = getActivity();
        if (activity == null || audioId < 1 || audioId > AUDIO_NAMES.length) {
            return;
        }
        final int resId = ResourceGetter.getResourceIdByName(activity.getPackageName(), "raw",
                AUDIO_NAMES[audioId - 1]);
        if (resId == 0) {
            return;
        }
        onUiThread(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    player.release();
                }
                player = MediaPlayer.create(activity, resId);
                if (player != null) {
                    player.start();
                }
            }
        });
    }

    @Override
    public void onPairVerificationImg(List<DetectionFrame> frames, String signature) {
        synchronized (capturedFrames) {
            capturedFrames.addAll(frames);
        }
        this.signature = signature;
    }

    /**
     * Loads the picture of the coming action; -1 (end of session) clears it.
     */
    @Override
    public void readyVideo(final int actionType) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        String name = null;
        switch (actionType) {
            case FacialActionType.EYE_CLOSE:
                name = "yitu_eyeclose2";
                break;
            case FacialActionType.MOUTH_OPEN:
                name = "yitu_mouthopen2";
                break;
            case FacialActionType.HEAD_LEFT:
                name = "yitu_headleft2";
                break;
            case FacialActionType.HEAD_RIGHT:
                name = "yitu_headright2";
                break;
            case FacialActionType.HEAD_UP:
                name = "yitu_headup2";
                break;
            case FacialActionType.HEAD_DOWN:
                name = "yitu_headdown2";
                break;
            default:
                break;
        }
        final int resId = name == null ? 0
                : ResourceGetter.getResourceIdByName(activity.getPackageName(), "drawable", name);
        onUiThread(new Runnable() {
            @Override
            public void run() {
                if (actionImage == null) {
                    return;
                }
                actionImageType = actionType;
                if (resId != 0) {
                    actionImage.setImageResource(resId);
                } else {
                    actionImage.setImageDrawable(null);
                    actionImage.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void updateUI(int code, String verificationResult, String newActionDescription) {
        String text;
        switch (code) {
            case 1:
                text = newActionDescription;
                break;
            case 3:
            case 5:
            case 9:
                text = verificationResult
                        + (newActionDescription == null || newActionDescription.isEmpty()
                        ? "" : "，" + newActionDescription);
                break;
            case 32:
                text = "检测通过";
                break;
            case 64:
                text = "检测未通过";
                break;
            default:
                text = newActionDescription;
                break;
        }
        setHint(text);
    }

    @Override
    public void updateProgress(final int actionNumber, final ProgressState state) {
        final String result = state == ProgressState.PROGRESS_PASS ? "通过"
                : state == ProgressState.PROGRESS_FAILED ? "失败" : "超时";
        onUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressText == null) {
                    return;
                }
                CharSequence old = progressText.getText();
                progressText.setText((old.length() == 0 ? "" : old + "  ")
                        + "动作" + actionNumber + ": " + result);
                progressText.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void playSampleVideo(final int actionType) {
        if (actionType != actionImageType) {
            readyVideo(actionType);
        }
        setHint(FacialActionType.FacialActionTypeToString(actionType));
        onUiThread(new Runnable() {
            @Override
            public void run() {
                if (actionImage != null && actionImage.getDrawable() != null) {
                    actionImage.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void stopSampleVideo() {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                if (actionImage != null) {
                    actionImage.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void popWaitToast(final int seconds, final String message) {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitToast != null) {
                    waitToast.cancel();
                }
                waitToast = Toast.makeText(getActivity(), message,
                        seconds > 3 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                waitToast.show();
            }
        });
    }

    @Override
    public void withDrawToast() {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitToast != null) {
                    waitToast.cancel();
                    waitToast = null;
                }
            }
        });
    }

    /**
     * Counts the remaining seconds of the current action down on screen.
     */
    @Override
    public void updateTimeOut(final long remainingMillis) {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (timeText == null || finished) {
                    return;
                }
                timeText.setText(String.valueOf((remainingMillis + 999) / 1000));
                countDownTimer = new CountDownTimer(remainingMillis, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (timeText != null) {
                            timeText.setText(String.valueOf((millisUntilFinished + 999) / 1000));
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (timeText != null) {
                            timeText.setText("0");
                        }
                    }
                }.start();
            }
        });
    }

    @Override
    public void nextAction(final int actionType, final long remainingMillis) {
        setHint(FacialActionType.FacialActionTypeToString(actionType));
        onUiThread(new Runnable() {
            @Override
            public void run() {
                if (timeText != null) {
                    timeText.setText(String.valueOf((remainingMillis + 999) / 1000));
                }
            }
        });
    }

    /**
     * ready: the first action is about to be asked, so the count-down is shown.
     */
    @Override
    public void updateReadyNotification(final boolean ready) {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                if (timeText != null) {
                    timeText.setVisibility(ready ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public void onFacialVerificationFinish(int code, float similarity, String text,
            List<ActionResult> actionResults, UserInfo userInfo, FacePairVerifierClientIf client) {
        finished = true;
        started = false;
        onUiThread(new Runnable() {
            @Override
            public void run() {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
        });
        if (handler == null) {
            return;
        }
        if (code == 0) {
            handler.onVerificationSuccess(similarity, text);
        } else {
            handler.onVerificationFail(failReason(code), similarity, text);
        }
        List<DetectionFrame> frames;
        synchronized (capturedFrames) {
            frames = new ArrayList<>(capturedFrames);
        }
        handler.onPairVerificationImg(frames, client == null ? null : client.getSessionId(), signature);
    }

    /**
     * VerificationManager result code to the handler's reason code.
     */
    private static int failReason(int code) {
        switch (code) {
            case 1:
                return 16;
            case 2:
                return 4;
            case 4:
                return 256;
            case 6:
                return 64;
            case 8:
                return 8;
            default:
                return 128;
        }
    }

    @Override
    public void setDebugSpeedText(final String text) {
        if (!ApplicationParameters.SHOW_DEBUG_TEXT) {
            return;
        }
        onUiThread(new Runnable() {
            @Override
            public void run() {
                if (debugText != null) {
                    debugText.setText(text);
                }
            }
        });
    }
}
