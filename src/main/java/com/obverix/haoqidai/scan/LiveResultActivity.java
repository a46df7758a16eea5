/*
 * Runs a face liveness check and returns the captured photo to the caller through ScanNavigator. A
 * start or redo click in onClickAntiFrequent builds a new LivenessDetectionSDK and calls init. The
 * SDK then calls onFinish, which adds the detection fragment and swaps in the detection view, and
 * a tap on its start text calls livenessSdk.start(). The SDK's result arrives in
 * onVerificationSuccess, onVerificationFail or onFail, and each of them posts its view work to the
 * UI thread. The state field tracks which screen is showing, and showFailure is the single path
 * into the failure screen from the fail callbacks, cancel and the back key.
 */
package com.obverix.haoqidai.scan;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverix.haoqidai.activity.base.BaseNetActivity;
import com.obverix.hqdapp.R;
import com.zaltevio.face.utilities.datatype.AccessInfo;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.yitufaceverificationsdk.fragment.LivenessDetectionFragment;
import com.zaltevio.face.yitulivenessdetectionsdk.liveness_detection.VerificationResultListener;
import com.zaltevio.face.yitulivenessdetectionsdk.sdk.LivenessDetectionSDK;
import com.zaltevio.face.yitulivenessdetectionsdk.sdk.OnInitializeFinishEventListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

import o.EventLogger;
import o.MessageDialog;
import o.MessageDialogBuilder;
import o.ScanNavigator;

public class LiveResultActivity extends BaseNetActivity implements VerificationResultListener,OnInitializeFinishEventListener{
    private static final String TAG = LiveResultActivity.class.getSimpleName();
    /**
     * Passed as the last argument of init on every start; nothing in this class assigns it.
     */
    private static boolean initFlag = false;

    private View startLiveCheckButton;
    private LivenessDetectionFragment livenessFragment;
    private View livenessDetectionView;
    private View startView;
    private View failureView;
    private ImageView resultStatusImage;
    private TextView resultText;
    private View exitButton;
    private View redoDetectionButton;
    /**
     * Taken from the image_path extra and used as it is in onVerificationSuccess.
     */
    private String imagePath;
    /**
     * Passed through unchanged to every ScanNavigator.returnResult call.
     */
    private String resultActivityName;

    /**
     * Replaced with a fresh instance on each start or redo click, so onFinish and the start tap
     * act on the latest one.
     */
    private LivenessDetectionSDK livenessSdk;

    private AccessInfo accessInfo = new AccessInfo("YOUR_ACCESS_ID", "YOUR_ACCESS_KEY");
    private UserInfo userInfo = new UserInfo("test_uid_sample", accessInfo);
    private boolean debugMode = false;
    private int state = 1;//1是检测前界面，2是检测中界面，3是失败界面


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_check_result);

        startLiveCheckButton = findViewById(R.id.startLiveCheckBtn);
        startView = findViewById(R.id.liveCheckStatrView);
        livenessDetectionView = findViewById(R.id.livenessDetectionView);

        failureView = findViewById(R.id.liveCheckFailureView);
        // Only the start screen is visible at first; onFinish and showFailure later switch to the
        // other two.
        startView.setVisibility(View.VISIBLE);
        failureView.setVisibility(View.GONE);
        livenessDetectionView.setVisibility(View.GONE);

        resultStatusImage = (ImageView) findViewById(R.id.result_status);
        resultText = (TextView) findViewById(R.id.result_text_result);

        exitButton = findViewById(R.id.result_exit);
        // All three buttons use the activity as their click listener, and their clicks are handled
        // in onClickAntiFrequent.
        exitButton.setOnClickListener(this);

        redoDetectionButton = findViewById(R.id.result_redolivenessdetection);
        redoDetectionButton.setOnClickListener(this);

        startLiveCheckButton.setOnClickListener(this);

        setTitle("活体检测");

        imagePath = getIntent().getStringExtra("image_path");
        resultActivityName = getIntent().getStringExtra("result_activity");
        state = 1;
    }

    @Override
    public void onVerificationSuccess(float score, String eventId, List<byte[]> image, String livenessId) {
        // Only the first captured image is written to imagePath. If the write throws, the
        // failure view is shown and no path is returned.
        try {
            byte[] bitmap = image.get(0);

            BufferedOutputStream bos = null;
            File f = new File(imagePath);
            bos = new BufferedOutputStream(new FileOutputStream(f));
            bos.write(bitmap);
            bos.flush();
            bos.close();

        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showFailure("保存检测图片失败");
                }
            });
            // Returning here keeps the success navigation below from running after a failed write.
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the DIY scan type code, the same code the exit path uses.
                ScanNavigator.returnResult(LiveResultActivity.this, ScanNavigator.ScanType.SCAN_TYPE_DIY.code, imagePath, null, resultActivityName);
                finish();
            }
        });

    }

    @Override
    public void onVerificationFail(VerificationFailReason failureReason, float score, String eventId, List<byte[]> image, String livenessId) {
        // The enum constant's name is the text the failure screen shows.
        String _failureReason = failureReason.name();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showFailure(_failureReason);
            }
        });
    }

    /**
     * Unlike a verification failure, this first shows a dialog and moves to the failure screen
     * only when the user confirms it.
     */
    @Override
    public void onFail(Exception e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageDialogBuilder messageDialogBuilder = new MessageDialogBuilder(LiveResultActivity.this);
                messageDialogBuilder.message = "抱歉，启动活体检测失败，请重试！";
                messageDialogBuilder.confirmListener = new MessageDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(MessageDialog messageDialog) {
                        messageDialog.dismiss();
                        showFailure("启动活体检测失败");
                    }
                };
                messageDialogBuilder.show();
            }
        });
    }

    @Override
    public void onFinish() {
        FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();

        // The fragment comes from the SDK instance built by the latest click and is kept in a
        // field so that showFailure can recycle it.
        livenessFragment = livenessSdk.getLivenessDetectionFragment(this);
        fragmentTransaction.add(R.id.livenessDetectionFragment,
                livenessFragment, LivenessDetectionFragment.TAG);
        // commitAllowingStateLoss avoids the exception a plain commit throws if the activity state
        // was already saved when the SDK calls back.
        fragmentTransaction.commitAllowingStateLoss();

        startView.setVisibility(View.GONE);
        failureView.setVisibility(View.GONE);
        // The title bar is hidden during detection and shown again in showFailure.
        titleBar.setVisibility(View.GONE);
        livenessDetectionView.setVisibility(View.VISIBLE);

        TextView startText = (TextView) findViewById(R.id.start);
        TextView cancelText = (TextView) findViewById(R.id.cancel);

        // Cancel goes through showFailure, so a cancelled run ends on the failure screen with its
        // redo button.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFailure("您取消了检测!");
            }
        });

        startText.setVisibility(View.VISIBLE);
        startText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start text hides itself, so it can't be tapped again to start a second time.
                v.setVisibility(View.GONE);
                if (livenessSdk != null) {
                    livenessSdk.start();
                    if (livenessFragment != null && livenessFragment.getView() != null) {
                        // The hint text view is inside the SDK fragment's layout, so it is looked
                        // up only once the fragment has a view.
                        TextView titleText = (TextView) livenessFragment.getView().findViewById(R.id.hintTextText);
                        titleText.setText("请对准屏幕");
                    }
                }
            }
        });
    }

    private void showFailure(String failureReason) {

        // The current fragment is handed to LivenessDetectionSDK.recycleFragment; a redo then gets
        // a new fragment from a new SDK instance in onFinish.
        if(livenessFragment!=null){
            LivenessDetectionSDK.recycleFragment(livenessFragment,this);
        }

        startView.setVisibility(View.GONE);
        failureView.setVisibility(View.VISIBLE);
        livenessDetectionView.setVisibility(View.GONE);

        // State 3 turns off the back-key interception in onKeyDown.
        state = 3;

        titleBar.setVisibility(View.VISIBLE);
        // Every path into the failure screen logs this event, user cancels included.
        EventLogger.logEvent(this,"apply_scan_live_fail","申请-三刷活体检测失败");

        if(TextUtils.isEmpty(failureReason)) {

        }
        resultText.setText(failureReason);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is intercepted only while detection is running, where it becomes a cancel; on the
        // start and failure screens it reaches the base class.
        if (state == 2) {
            if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){

                showFailure("您取消了检测!");
                return true;
            }
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    protected final HashMap<String, Object> requestData(int what) {
        // Supplies no request data for any request code.
        return null;
    }

    @Override
    public void onClickAntiFrequent(View view) {
        switch (view.getId()) {

            // There is no break here: after logging, a redo runs the same start code as the first
            // click.
            case R.id.result_redolivenessdetection:
                EventLogger.logEvent(this,"apply_scan_live_recheck","申请-三刷活体重新检测");
            case R.id.startLiveCheckBtn:
                // State 2 is set before init finishes, so back already cancels while the SDK is
                // still starting.
                state = 2;
                livenessSdk = new LivenessDetectionSDK();
                livenessSdk.setVerificationResultListener(this);
                livenessSdk.setDebugMode(debugMode);
                livenessSdk.setVerifyType(0);
                livenessSdk.init(this,userInfo, this, initFlag);
                break;

            case R.id.result_exit:
                EventLogger.logEvent(this,"apply_scan_live_exit","申请-三刷活体退出检测");
                // The exit result carries no image path, unlike the success path.
                ScanNavigator.returnResult(this, ScanNavigator.ScanType.SCAN_TYPE_DIY.code, resultActivityName);
                finish();
                break;
            default:
                break;

        }

    }

}
