/*
 * Scans one side of an identity card with the inherited recognizer and shows a guide overlay. It
 * passes the recognized fields and a saved full-frame photo to SortedSetFactory.returnScanResult,
 * then finishes. The side comes from the launching intent and is kept in scanType, which the
 * overlay, the camera fallback and cancel tracking all read. ScanHandler supplies two fallbacks.
 * Message 1 is armed for 25 seconds on each resume and cleared on pause, and offers manual capture
 * when a scan runs long. Message 2 is posted when startup or resume throws, and forces manual
 * capture. Manual capture runs CameraActivity under request code 1, and an OK result returns an
 * empty info object with the same image path.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverix.haoqidai.doman.IDCardInfo;
import com.obverix.hqdapp.R;
import com.sensetime.card.Card;
import com.sensetime.idcard.IDCard;
import com.sensetime.idcard.IDCardActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * 身份证扫描页面
 */
public class IdCardScanActivity extends IDCardActivity {

	public static final String TAG = "MyIDCardActivity";

	private IdCardViewfinderView viewfinderView;

	private TextView cancelText;
	private View contentView;
	private ImageView osdImage;
	/**
	 * Target file for the card photo, taken from the intent or a cache path; it is set to null
	 * once no image was saved, so callers receive null instead of a path.
	 */
	String imagePath = null;

	/**
	 * Passed unchanged to every returnScanResult call.
	 */
	private String resultActivity = null;

	/**
	 * Makes createOverlayView build the inflated layout once; any later call gets an empty
	 * FrameLayout.
	 */
	private boolean overlayCreated = false;
	
	/**
	 * Stays true until onResume finishes and becomes true again in onPause; ScanHandler shows a
	 * dialog only while this is false.
	 */
	boolean isPaused = true;

	/**
	 * Single dialog slot shared with ScanHandler, which will not open a second dialog while this
	 * one is showing; onDestroy dismisses it.
	 */
	ConfirmDialog dialog; // 1：自动识别模块出错直接拍照； 2：识别太久直接拍照
	/**
	 * 0 selects the front and 1 the back; onCreate rejects any other value.
	 */
	int scanType; // 身份证正面、身份证反面
	/**
	 * Created at field initialisation, so messages can be posted even when super.onCreate throws.
	 */
	ScanHandler handler = new ScanHandler(this);

	@Override
	protected void onCreate(Bundle arg0) {
		
		// A failure in base setup, out of memory included, is not rethrown; message 2 is posted
		// 100 ms later so ScanHandler can offer manual capture.
		try {
			super.onCreate(arg0);
		} catch (OutOfMemoryError e) {
			handler.sendEmptyMessageDelayed(2, 100);//OOM
		} catch (Throwable e) {
			handler.sendEmptyMessageDelayed(2, 100);
		}
		
		
		LogUtil2.info(TAG, "create");

		imagePath = this.getIntent().getStringExtra("image_path");

		if (imagePath == null) {
			imagePath = CryptoUtil.getCacheFilePath();
		}

		resultActivity = this.getIntent().getStringExtra("result_activity");

		// The launching intent must carry extras; a missing scan_type reads as 0, which means the
		// front.
		scanType = this.getIntent().getExtras().getInt("scan_type");

		// Only 0 or 1 is accepted; the exception ends creation of the screen.
		if (this.scanType != 1
				&& this.scanType != 0) {
			throw new RuntimeException(
					"You must choose a mode between front to back! Set Intent like this : Intent.putExtra(IDCardActivity.EXTRA_RECOGNIZE_MODE, IDCardRecognizer.Mode.FRONT);");
		}
	}

	@Override
	protected synchronized View createOverlayView() {
		// The synchronized check keeps two calls from inflating the layout twice.
		if (this.overlayCreated) {
			FrameLayout layout = new FrameLayout(this);
			return layout;
		}
		this.overlayCreated = true;

		contentView = this.getLayoutInflater().inflate(
				R.layout.activity_scan_idcard, null);
		viewfinderView = (IdCardViewfinderView) contentView
				.findViewById(R.id.scan_idcard_viewfinder_view);
		cancelText = (TextView) contentView
				.findViewById(R.id.scan_idcard_cancel_text);
		final IdCardScanActivity activity = this;
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				if (activity.scanType == 0) {
					StatTracker.trackEvent(activity, "apply_scan_id_f_cancel", "申请-三刷刷身份证正面取消");
				} else {
					StatTracker.trackEvent(activity, "apply_scan_id_b_cancel", "申请-三刷刷身份证反面取消");
				}


				activity.finish();
			}
		});
		osdImage = (ImageView) contentView
				.findViewById(R.id.scan_idcard_osd_image);
		// The viewfinder and the guide image below both follow scanType, so the drawn frame
		// matches the requested side.
		viewfinderView.setScanType(scanType);
		if (scanType == 0) {
			osdImage.setImageResource(R.drawable.camera_osd_id_front);
		} else if (scanType == 1) {
			osdImage.setImageResource(R.drawable.camera_osd_id_back);
		}

		FrameLayout layout = new FrameLayout(this);
		layout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// The base activity's guide rectangle is handed to the viewfinder so the drawn frame lines
		// up with it.
		Rect guidFrame = this.getGuideFrame();
		viewfinderView.setGuideFrame(guidFrame);

		// A view can have only one parent, so contentView is attached only while it is detached.
		if (contentView.getParent() == null) {
			layout.addView(contentView);
		}

		return layout;
	}

	/**
	 * 识别成功的回调 识别完成后回调
	 */
	@Override
	public void onCardDetected(Card card, Bitmap fullFrameBitmap,
			Bitmap objectFrameBitmap) {
		try {
			// Scanning is paused before the result is handled; a failure here is only logged and
			// handling continues.
			this.pauseScanning();
		} catch (Exception e) {
			LogUtil2.error(TAG, "pause scanner failed!", e);
		}

		// card 包含识别的数据
		IDCard idCard = (IDCard) card;
		IDCard.Side side = idCard.getSide();
		// Front and back build the same fields, and the back also adds validity; a card reporting
		// any other side returns nothing and leaves the screen open.
		if (side == IDCard.Side.FRONT) {
			LogUtil2.info(TAG, idCard.getFrontalInfo());

			IDCardInfo info = new IDCardInfo();
			info.setName(idCard.getStrName());
			info.setSex(idCard.getStrSex());
			info.setNationality(idCard.getStrNation());
			info.setYear(idCard.getStrYear());
			info.setMonth(idCard.getStrMonth());
			info.setDay(idCard.getStrDay());
			info.setAddress(idCard.getStrAddress());
			info.setIdNum(idCard.getStrID());
			info.setAuthority(idCard.getStrAuthority());

			// With no full frame, or when the save fails, imagePath becomes null so no image path
			// is returned; out of memory while saving is swallowed and the path is still returned.
			if (fullFrameBitmap != null) {

				try {
					// If the JPEG write fails, imagePath becomes null, so the result carries no
					// image path.
					if (!saveBitmap(fullFrameBitmap, imagePath)) {
						imagePath = null;
					}
				} catch (OutOfMemoryError oom) {
					// /阻止OOM闪退
				}

			} else {
				imagePath = null;
			}

			// The result is handed over first, and only then is the screen closed.
			SortedSetFactory.returnScanResult(this, scanType, imagePath, info,
					resultActivity);
			this.finish();

		} else if (side == IDCard.Side.BACK) {
			LogUtil2.info(TAG, idCard.getBackSideInfo());

			IDCardInfo info = new IDCardInfo();
			info.setName(idCard.getStrName());
			info.setSex(idCard.getStrSex());
			info.setNationality(idCard.getStrNation());
			info.setYear(idCard.getStrYear());
			info.setMonth(idCard.getStrMonth());
			info.setDay(idCard.getStrDay());
			info.setAddress(idCard.getStrAddress());
			info.setIdNum(idCard.getStrID());
			info.setAuthority(idCard.getStrAuthority());
			// Validity is read only in the back-side branch.
			info.setValidity(idCard.getStrValidity());

			if (fullFrameBitmap != null) {
				try {
					if (!saveBitmap(fullFrameBitmap, imagePath)) {
						imagePath = null;
					}
				} catch (OutOfMemoryError oom) {
					// /阻止OOM闪退
				}
			} else {
				imagePath = null;
			}

			SortedSetFactory.returnScanResult(this, scanType, imagePath, info,
					resultActivity);
			this.finish();

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 comes from the camera listeners; any result code finishes the scan screen, so
		// cancelling the camera also closes it.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				IDCardInfo info = new IDCardInfo();
				// Manual capture yields no recognized fields, so an empty IDCardInfo is returned
				// together with the photo path CameraActivity was told to use.
				SortedSetFactory.returnScanResult(this, scanType, imagePath,
						info, resultActivity);
			}
			this.finish();
		}
	}

	private static boolean saveBitmap(Bitmap b, String strFilePath) {

		// Writes a JPEG at quality 100; open and write errors are only logged, and the return
		// value tells whether the image was written.
		File f = new File(strFilePath);
		// Stays false if the file cannot be opened, so the caller treats the photo as missing.
		boolean saved = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			saved = b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			LogUtil2.debug(TAG, "File not found: " + e.getMessage());
		} catch (IOException e) {
			saved = false;
			LogUtil2.debug(TAG, "Error accessing file: " + e.getMessage());
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.getMessage();
				}
			}
		}
		return saved;

	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			// Arms the 25-second long-scan timer on every resume; onPause removes it, so each
			// visit restarts the count.
			handler.sendEmptyMessageDelayed(1, 25000);
		} catch (OutOfMemoryError oom) {
			// /阻止OOM闪退
			handler.removeMessages(2);
			handler.sendEmptyMessageDelayed(2, 100);
		} catch (Exception e) {
			handler.removeMessages(2);
			handler.sendEmptyMessageDelayed(2, 100);
		}

		// The shared tracker is created lazily here and in the other lifecycle and touch hooks, so
		// whichever runs first sets it up.
		if (ClickTracker.instance==null){
			ClickTracker.instance=new ClickTracker();
		}
		// true marks entering the page; onDestroy records false for leaving it.
		ClickTracker.instance.recordPageEvent(TAG,null,null,true,this);

		LogUtil2.debug(TAG, "on Resume");
		isPaused = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Reads Activity's private mResultCode by reflection; a value of 2 shows a camera
			// permission hint, and any reflection failure is ignored.
			Field f = Activity.class.getDeclaredField("mResultCode");
			f.setAccessible(true);
			int resultCode = (Integer) f.get(this);
	        if (resultCode == 2) {
	        	LinkedHashSetFactory.showToast(this, "摄像头打开失败，请在设置中打开相应权限或重启手机");
	        }
		} catch (Exception e) {
		}
		// Stops the long-scan timer so its dialog cannot open over a paused screen.
		handler.removeMessages(1);
		isPaused = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ClickTracker.instance==null){
			ClickTracker.instance=new ClickTracker();
		}
		ClickTracker.instance.recordPageEvent(TAG,null,null,false,this);
		// A dialog still showing is dismissed so it does not outlive the activity's window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int i, KeyEvent e) {
		// Back closes the screen at once without returning a result.
		if (i == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(i, e);
	}

	// 触摸追踪
	@Override
	public boolean dispatchTouchEvent(MotionEvent motionEvent) {
		if (ClickTracker.instance==null){
			ClickTracker.instance=new ClickTracker();
		}
		// Every touch goes to the tracker, with the content view and a fixed page name, before
		// normal dispatch.
		ClickTracker.instance.handleTouch(motionEvent,contentView,"ScanIdcardActivity",this);
		return super.dispatchTouchEvent(motionEvent);
	}

}
