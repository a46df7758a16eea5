/*
 * Camera bank-card scanner built on the SDK's BankCardActivity. It reads the result target, image
 * path and scan type from the launching intent and draws its own overlay with a viewfinder and
 * cancel button. On detection it saves the frame as a JPEG, then returns the card number through
 * SortedSetFactory.returnScanResult and finishes. A ScanTimeoutHandler gets message 1 about 25
 * seconds after each resume and may offer to continue scanning, which re-arms the timer, or to
 * type the number by hand, which finishes. The paused flag and the dialog field are the state that
 * handler checks.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverix.haoqidai.doman.IDCardInfo;
import com.obverix.hqdapp.R;
import com.sensetime.bankcard.BankCard;
import com.sensetime.bankcard.BankCardActivity;
import com.sensetime.card.Card;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScanBankCardActivity extends BankCardActivity {
	private View overlayView;
	private ViewfinderView viewfinderView;
	private ImageView osdImage;
	private TextView cancelText;
	private TextView inputText;
	private String imagePath = null;
	/**
	 * False only between onResume and onPause; the timeout handler shows no dialog while this is
	 * true.
	 */
	boolean paused = true;
	private int scanType;
	private String resultActivityName;
	/**
	 * Created while the activity is being constructed, so it uses that thread's looper and
	 * timeouts run there.
	 */
	ScanTimeoutHandler handler = new ScanTimeoutHandler(this);
	/**
	 * Set after the first inflation, so later createOverlayView calls get an empty FrameLayout
	 * instead of a second copy of the overlay.
	 */
	private boolean overlayInflated = false;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		resultActivityName = getIntent().getStringExtra(
				"result_activity");
		imagePath = getIntent().getExtras().getString(
				"image_path");
		scanType = getIntent().getExtras().getInt(
				"scan_type");
		// Without an explicit path, the captured image goes to the path from
		// CryptoUtil.getCacheFilePath.
		if (imagePath == null) {
			imagePath = CryptoUtil.getCacheFilePath();
		}
	}

	@Override
	protected View createOverlayView() {
		if (overlayInflated) {
			FrameLayout frame = new FrameLayout(this);
			return frame;
		}
		overlayInflated = true;
		overlayView = getLayoutInflater().inflate(
				R.layout.activity_scan_bankcard, null);
		viewfinderView = (ViewfinderView) overlayView
				.findViewById(R.id.scan_bankcard_viewfinder_view);
		osdImage = (ImageView) overlayView
				.findViewById(R.id.scan_bankcard_osd_image);
		osdImage.setImageResource(R.drawable.camera_osd_bank);
		cancelText = (TextView) overlayView
				.findViewById(R.id.scan_bankcard_cancel_text);
		inputText = (TextView) overlayView
				.findViewById(R.id.scan_bankcard_input_text);
		// The manual-input link stays hidden on this scanner.
		inputText.setVisibility(View.GONE);
		ScanBankCardActivity activity = this;
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				activity.finish();
			}
		});
		FrameLayout frame = new FrameLayout(this);
		frame.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Hands the base activity's guide frame to the viewfinder so the drawn guide matches it.
		Rect guidebounds = getGuideFrame();
		viewfinderView.setGuideFrame(guidebounds);
		// Adding only an unattached overlay avoids the exception a view that already has a parent
		// would raise.
		if (overlayView.getParent() == null) {
			frame.addView(overlayView);
		}

		return frame;

	}

	@Override
	public void onCardDetected(Card card, Bitmap bitmap) {
		// Scanning is paused before the result is handled; a failed pause is logged and handling
		// continues.
		try {
			pauseScanning();
		} catch (Exception e) {
			LogUtil2.error("MyScanBankCardActivity", "scanning pause failed!", e);
		}
		BankCard bankCard = (BankCard) card;
		if ((bankCard != null) && (bitmap != null)) {
			// An OutOfMemoryError while compressing is swallowed, so the result is still returned
			// even if no image was written.
			try {
				saveBitmap(bitmap, imagePath);
			} catch (OutOfMemoryError e1) {

			}
			// The card number travels in IDCardInfo's id-number field because returnScanResult
			// takes that type.
			IDCardInfo idcardinfo = new IDCardInfo();
			idcardinfo.setIdNum(bankCard.getNumber());

			//设置返回结果
			SortedSetFactory
					.returnScanResult(this, scanType, imagePath, idcardinfo, resultActivityName);

			// Both branches finish, so a null card or bitmap closes the scanner without returning
			// a result.
			finish();
		} else
			finish();
	}

	/**
	 * Writes the bitmap to the path as a JPEG at quality 100; I/O errors are swallowed and the
	 * method returns true in every case.
	 */
	private static boolean saveBitmap(Bitmap bitmap, String imgFile) {
		File file = new File(imgFile);
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
			e.getMessage();
		} catch (IOException e) {
			e.getMessage();
		} finally {
			// The finally block closes the stream again; closing a FileOutputStream that is
			// already closed has no effect.
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.getMessage();
				}
			}
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume arms a 25000 ms timeout with what = 1, and onPause removes it.
		handler.sendEmptyMessageDelayed(1, 25000);
		if (ClickTracker.instance == null) {
			ClickTracker.instance = new ClickTracker();
		}
		ClickTracker.instance.recordPageEvent("MyScanBankCardActivity", null,
				null, true, this);
		paused = false;
	}

	@Override
	protected void onPause() {
		try {
			// Exceptions from super.onPause are swallowed so the timer removal and the paused flag
			// below still happen.
			super.onPause();
		} catch (Exception ex) {
			ex.getMessage();
		}
		handler.removeMessages(1);
		paused = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ClickTracker.instance == null) {
			ClickTracker.instance = new ClickTracker();
		}
		ClickTracker.instance.recordPageEvent("MyScanBankCardActivity", null,
				null, false, this);
		// Dismisses a prompt that is still showing so its window does not outlive the activity.
		if ((dialog != null) && (dialog.isShowing())) {
			dialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	ConfirmDialog dialog;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The shared tracker is created on demand here and in the lifecycle methods, since any of
		// them may run first.
		if (ClickTracker.instance == null) {
			ClickTracker.instance = new ClickTracker();
		}
		ClickTracker.instance.handleTouch(ev, overlayView,
				"ScanBankcardActivity", this);
		return super.dispatchTouchEvent(ev);
	}


	static final class ScanTimeoutHandler extends Handler {
		private ScanBankCardActivity activity;

		ScanTimeoutHandler(ScanBankCardActivity paramScanBankCardActivity)
		{
			super();
			activity = paramScanBankCardActivity;
		}

		@Override
		public final void handleMessage(Message msg)
		{
			// Only the timeout message is handled; other messages are ignored.
			if (1 != msg.what)
				return;
			// Clears any further pending timeouts so one expiry yields at most one prompt.
			activity.handler.removeMessages(1);
			// When the screen is paused or a prompt is already showing, nothing happens and no new
			// timer is set until the next resume or continue.
			if ((!activity.paused) && ((activity.dialog == null) || (!activity.dialog.isShowing()))) {
				activity.dialog = new ConfirmDialog(activity, 2);
				activity.dialog.message = "暂不能识别您的银行卡片，请直接手动输入！";
				activity.dialog.cancelText = "继续扫描";
				activity.dialog.cancelListener = new ContinueScanListener(activity);
				activity.dialog.confirmText = "手动输入";
				activity.dialog.confirmListener = new ManualInputListener(activity);
				// Back cannot dismiss the prompt, so the user must choose one of its two buttons.
				activity.dialog.setCancelable(false);
				activity.dialog.show();
			}
		}
	}

	static final class ManualInputListener implements
			ButtonDialog.DialogClickListener {
		private ScanBankCardActivity activity;

		ManualInputListener(ScanBankCardActivity activity2) {
			activity = activity2;
		}

		@Override
		public final void onConfirm(ButtonDialog dialog) {
			// Manual input closes the scanner without returning a result.
			dialog.dismiss();
			activity.finish();
		}
	}

	static final class ContinueScanListener implements
			ButtonDialog.DialogClickListener {
		private ScanBankCardActivity activity;

		ContinueScanListener(ScanBankCardActivity activity2) {
			activity = activity2;
		}

		@Override
		public final void onConfirm(ButtonDialog dialog) {
			dialog.dismiss();
			// Continuing re-arms the same 25-second timeout.
			activity.handler.sendEmptyMessageDelayed(1, 25000);
		}
	}
}
