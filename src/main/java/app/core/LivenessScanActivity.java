/*
 * Face liveness check screen built on LivenessDetectionSDK, which switches between a start prompt,
 * a scanning layout and a failure layout while state records 1, 2 or 3. The start button opens a
 * notice dialog whose confirm calls startDetection(), which initializes the SDK with this activity
 * as its listener. onFinish() then mounts the SDK fragment and waits for the user to tap the start
 * text before calling start(). A successful result writes the first image to the intent's image
 * path and hands it to SortedSetFactory. Verification failures, init errors, back presses, the
 * cancel text and leaving the page during a scan all end in showFailure(), whose redo button
 * restarts detection.
 */
package app.core;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverix.hqdapp.R;
import com.zaltevio.face.videorecordersdk.datatype.AccessInfo;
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

/**
 * 三刷活体检测页面
 */

public class LivenessScanActivity extends BaseActivity implements
		VerificationResultListener, OnInitializeFinishEventListener {
	private View startButton = null;
	private String imagePath;
	private LivenessDetectionSDK detectionSdk = null;
	private View startPromptLayout = null;
	private View scanLayout = null;
	private View failLayout = null;
	private String resultActivity = null;
	private AccessInfo accessInfo = new AccessInfo("YOUR_ACCESS_ID",
			"YOUR_ACCESS_KEY");
	private UserInfo userInfo = new UserInfo("test_uid_sample", accessInfo);
	private LivenessDetectionFragment detectionFragment = null;
	private MessageDialog2 noticeDialog = null;
	private View resultRedoButton, resultExitButton;
	private ImageView resultStatusImage;
	private TextView resultText;
	private boolean isVerifying = false;

	// 页面状态：1=准备界面，2=刷脸中，3=结果
	private int state = 1;

	@Override
	public void onClickAntiFrequent(final View v) {
		// Routes clicks from the three buttons that onCreate registers with this activity as their
		// listener.
		switch (v.getId()) {
		case R.id.scan_livendetection_start_button:// 开始活体检测按钮
			// 显示提示对话框
			noticeDialog = new MessageDialog2(this, 2);
			noticeDialog.title = noticeDialog.getContext().getResources()
					.getString(R.string.liveness_note_title);
			noticeDialog.message = "为了您的账户和资金安全，扫描身份证前先做活体检测。";
			noticeDialog.confirmListener = new LivenessConfirmListener(this);
			noticeDialog.cancelListener = new LivenessCancelListener(this);
			noticeDialog.show();
			break;
		case R.id.scan_livendetection_result_redo_button:
			StatTracker.trackEvent(this, "apply_scan_live_recheck", "申请-三刷活体重新检测");
			// Redo skips the notice dialog and initializes the SDK again directly from the failure
			// screen.
			startDetection();
			break;
		case R.id.scan_livendetection_result_exit_button:
			StatTracker.trackEvent(this, "apply_scan_live_exit", "申请-三刷活体退出检测");
			this.finish();
			break;
		}
	}

	/**
	 * 开始检测的方法
	 */
	final void startDetection() {
		// Setting the scan state before init means back presses and onStop already treat the page
		// as scanning while the SDK initializes.
		state = 2;
		// The listener and options are set again on every call, so a redo configures the instance
		// returned by getInstance() the same way.
		detectionSdk = LivenessDetectionSDK.getInstance();
		detectionSdk.setVerificationResultListener(this);
		detectionSdk.setDebugMode(false);
		detectionSdk.setVerifyType(0);
		try {
			// This activity is passed as the init listener: its onFinish() mounts the scan
			// fragment and its onFail() shows the start-failure dialog.
			detectionSdk.init(LivenessScanActivity.this, userInfo,
					LivenessScanActivity.this, false);
		} catch (Exception e) {
		}
	}

	@Override
	protected final HashMap<String, Object> requestData(final int type)
			throws Exception {
		return null;
	}

	@Override
	public final String getPageName() {
		return "ScanLivedetectionActivity";
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_livedetection);
		startButton = findViewById(R.id.scan_livendetection_start_button);
		startPromptLayout = findViewById(R.id.scan_livendetection_start_layout);
		scanLayout = findViewById(R.id.scan_livendetection_layout);
		failLayout = findViewById(R.id.scan_livendetection_fail_layout);
		// Initial view: only the start prompt is visible.
		startPromptLayout.setVisibility(View.VISIBLE);
		failLayout.setVisibility(View.GONE);
		scanLayout.setVisibility(View.GONE);
		resultStatusImage = (ImageView) findViewById(R.id.scan_livendetection_result_status_image);
		resultText = (TextView) findViewById(R.id.scan_livendetection_result_text);
		resultExitButton = findViewById(R.id.scan_livendetection_result_exit_button);
		resultExitButton.setOnClickListener(this);
		resultRedoButton = findViewById(R.id.scan_livendetection_result_redo_button);
		resultRedoButton.setOnClickListener(this);

		startButton.setOnClickListener(this);
		setTitle("身份识别验证");

		// Destination file for the captured face image, written in onVerificationSuccess.
		imagePath = getIntent().getStringExtra("image_path");
		// Forwarded unchanged to SortedSetFactory.returnScanResult after a successful scan.
		resultActivity = getIntent().getStringExtra("result_activity");
		state = 1;
	}

	@Override
	public void onVerificationSuccess(final float l, final String s,
			final List<byte[]> list, final String s1, final String s2) {
		try {
			// Only the first image of the list is saved, overwriting any file at imagePath. If the
			// write throws, the failure view is shown and no path is returned.
			byte[] bytes = list.get(0);
			BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(
					new File(imagePath)));
			os.write(bytes);
			os.flush();
			os.close();
		} catch (Exception e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showFailure("保存检测图片失败");
				}
			});
			return;
		}
		// This point is reached only after the image file was written; the UI-thread task hands
		// the path back and closes this page.
		final LivenessScanActivity activity = this;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SortedSetFactory.returnScanResult(activity,
						ScanType.SCAN_TYPE_DIY.value, imagePath, null,
						resultActivity);
				activity.finish();
			}
		});
	}

	@Override
	public void onVerificationFail(
			final VerificationFailReason verificationFailReason,
			final float l, final String s, final List<byte[]> list,
			final String s1) {
		// The enum constant's name is shown verbatim as the failure text.
		final String reason = verificationFailReason.name();
		final LivenessScanActivity activity = this;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.showFailure(reason);
			}
		});
	}

	@Override
	public void onFail(final Exception e) {
		// On init failure the runnable shows a one-button dialog on the UI thread, and that
		// dialog's confirm leads to showFailure().
		runOnUiThread(new LivenessStartFailRunnable(this));
	}

	@Override
	public void onFinish() {
		// Runs when SDK initialization completes: mounts the SDK's detection fragment in its
		// container and swaps the start prompt for the scanning layout.
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		detectionFragment = detectionSdk
				.getLivenessDetectionFragment(LivenessScanActivity.this);
		transaction.add(R.id.scan_livendetection_fragment_layout,
				detectionFragment, LivenessDetectionFragment.TAG);
		// Permits the commit even after the activity state was saved, e.g. when init finishes
		// while the page is in the background.
		transaction.commitAllowingStateLoss();

		startPromptLayout.setVisibility(View.GONE);
		failLayout.setVisibility(View.GONE);

		failLayout.setVisibility(View.GONE);
		scanLayout.setVisibility(View.VISIBLE);
		TextView startText = (TextView) findViewById(R.id.scan_livendetection_start_text);
		final LivenessScanActivity activity = this;
		// Cancelling during a scan leads to the failure screen, the same path as the back key.
		final TextView cancelText = (TextView) findViewById(R.id.scan_livendetection_cancel_text);
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showFailure("您取消了检测!");
			}
		});
		startText.setVisibility(View.VISIBLE);
		// Detection begins only when the user taps the start text, which hides itself so it cannot
		// be tapped again.
		startText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				if (LivenessScanActivity.this.detectionSdk != null) {
					try {
						LivenessScanActivity.this.detectionSdk.start();
					} catch (Exception e1) {
					}
					// The fragment's view may not exist yet, so the hint is set only when both the
					// fragment and its view are present.
					if (LivenessScanActivity.this.detectionFragment != null
							&& LivenessScanActivity.this.detectionFragment
									.getView() != null) {
						((TextView) LivenessScanActivity.this.detectionFragment
								.getView()
								.findViewById(R.id.hintTextText))
								.setText("请对准屏幕");
					}
				}
			}
		});

	}

	/**
	 * Common end of every failure path: releases the SDK fragment if one was mounted, shows the
	 * failure layout with the reason and moves to state 3, so back presses and onStop no longer
	 * treat the page as scanning.
	 */
	void showFailure(final String reason) {
		if (LivenessScanActivity.this.detectionFragment != null) {
			LivenessScanActivity.this.detectionSdk
					.recycleFragment(detectionFragment,
							LivenessScanActivity.this);
		}
		this.startPromptLayout.setVisibility(View.GONE);
		failLayout.setVisibility(View.VISIBLE);
		scanLayout.setVisibility(View.GONE);
		state = 3;
		failLayout.setVisibility(View.VISIBLE);
		StatTracker.trackEvent(this, "apply_scan_live_fail", "申请-三刷活体检测失败");
		TextUtils.isEmpty(reason);
		resultText.setText(reason);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// During a scan, back cancels it and shows the failure screen instead of leaving, and
		// returning true consumes the event; in states 1 and 3 back behaves normally.
		if (state == 2 && keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			showFailure("您取消了检测!");
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the notice dialog if it is still showing, so its window does not outlive the
		// activity.
		if (noticeDialog != null && noticeDialog.isShowing()) {
			noticeDialog.dismiss();
			noticeDialog = null;
		}
		if (LivenessScanActivity.this.detectionFragment != null) {
			LivenessScanActivity.this.detectionSdk
					.recycleFragment(detectionFragment,
							LivenessScanActivity.this);
		}
		// Shuts down the SDK only when startDetection() has obtained it.
		if (detectionSdk != null) {
			detectionSdk.shutdown();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the page during a scan cancels it, so returning shows the failure screen; a
		// finished scan or the start prompt is left as it is.
		if (state == 2 && !isFinishing()) {
			showFailure("您取消了检测!");
		}
	}

}
