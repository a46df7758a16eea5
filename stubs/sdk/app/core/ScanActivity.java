// Stand-in for the card-OCR SDK's scan screen base (kept in app.core with the SDK's renamed CameraScanner and BaseCardRecognizer): full-screen camera preview run by CameraScanner, the app's overlay on top.
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.sensetime.card.Card;

/**
 * The scanner opens the camera on resume and releases it on pause. A camera that cannot be opened
 * ends the screen with result code 2, a recogniser that cannot be created with 3. The card in
 * front of the camera comes from the run: the Intent extra EXTRA_CARD_CONTENT (a Bundle, see the
 * ID-card and bank-card recognisers).
 */
public abstract class ScanActivity extends Activity {
	public static final String EXTRA_CARD_CONTENT = "com.sensetime.card.content";
	public static final int RESULT_CAMERA_ERROR = 2;
	public static final int RESULT_RECOGNIZER_ERROR = 3;

	private CameraScanner scanner;
	private FrameLayout root;
	private SurfaceView preview;
	private boolean overlayAdded = false;
	/** The card edges the recogniser last found. */
	protected ButtonFlags cardEdges;

	/** The scanner for this card type. */
	protected abstract CameraScanner createScanner();

	protected abstract View createOverlayView();

	public abstract void onCardDetected(Card card, Bitmap fullFrame, Bitmap face);

	public abstract void onCardDetected(Card card, Bitmap cardImage);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		root = new FrameLayout(this);
		preview = new SurfaceView(this);
		root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);
		scanner = createScanner();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFinishing()) {
			return;
		}
		if (scanner == null) {
			// onCreate did not get through (the subclass may catch that and offer another way)
			throw new IllegalStateException("scanner not created");
		}
		if (!scanner.resumeScanning(preview.getHolder())) {
			setResultAndFinish(RESULT_CAMERA_ERROR, null);
			return;
		}
		// after resumeScanning, so the guide frame follows the camera's preview size
		if (!overlayAdded) {
			overlayAdded = true;
			root.addView(createOverlayView());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (scanner != null) {
			scanner.pauseScanning();
		}
	}

	@Override
	protected void onDestroy() {
		if (scanner != null) {
			scanner.endScanning();
			for (BaseCardRecognizer recognizer : scanner.recognizers) {
				recognizer.destroyRecognizer();
			}
		}
		super.onDestroy();
	}

	/** Stops the camera; the next onResume starts it again. */
	public void pauseScanning() {
		if (scanner != null) {
			scanner.pauseScanning();
		}
	}

	/** The guide frame in screen coordinates (the preview fills the screen, turned to portrait). */
	public Rect getGuideFrame() {
		Rect inPreview = scanner.getGuideFrame();
		int width = getWindow().getDecorView().getWidth();
		int height = getWindow().getDecorView().getHeight();
		if (width == 0 || height == 0) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			width = dm.widthPixels;
			height = dm.heightPixels;
		}
		// the preview is turned 90 degrees: its height runs across the screen
		float sx = (float) width / scanner.mPreviewHeight;
		float sy = (float) height / scanner.mPreviewWidth;
		return new Rect((int) (inPreview.left * sx), (int) (inPreview.top * sy),
				(int) (inPreview.right * sx), (int) (inPreview.bottom * sy));
	}

	void setResultAndFinish(int resultCode, Intent data) {
		setResult(resultCode, data);
		finish();
	}

	/** The first preview frame is about to be shown; frames come in the given orientation. */
	void onFirstFrame(int orientation) {
		scanner.setDeviceOrientation(orientation);
	}

	void onEdgeUpdate(ButtonFlags edges) {
		cardEdges = edges;
	}
}
