// Stand-in for the SenseTime ID-card scan screen (IDCardActivity): runs the CameraScanner with the ID-card recogniser for the side the Intent asks for.
package com.sensetime.idcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.sensetime.card.Card;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.core.BaseCardRecognizer;
import app.core.CameraScanner;
import app.core.RecognizerException;
import app.core.ScanActivity;

public abstract class IDCardActivity extends ScanActivity {
	/** IDCardRecognizer.Mode of the side to read. */
	public static final String EXTRA_RECOGNIZE_MODE = "com.sensetime.idcard.recognizeMode";
	/** Bit set of the fields to read, see IDCardRecognizer. */
	public static final String EXTRA_RECOGNIZE_FLAG = "com.sensetime.idcard.recognizeFlag";

	@Override
	protected CameraScanner createScanner() {
		return new IDCardScanner(this);
	}

	@Override
	public abstract void onCardDetected(Card card, Bitmap fullFrame, Bitmap face);

	@Override
	public void onCardDetected(Card card, Bitmap cardImage) {
		onCardDetected(card, cardImage, null);
	}

	IDCardRecognizer.Mode recognizeMode() {
		Serializable mode = getIntent().getSerializableExtra(EXTRA_RECOGNIZE_MODE);
		return mode instanceof IDCardRecognizer.Mode ? (IDCardRecognizer.Mode) mode : IDCardRecognizer.Mode.FRONT;
	}

	static final class IDCardScanner extends CameraScanner {
		IDCardScanner(IDCardActivity activity) {
			super(activity, 1);
		}

		@Override
		public BaseCardRecognizer initRecognizer(Context applicationContext) throws RecognizerException {
			IDCardActivity activity = (IDCardActivity) mScanActivityRef.get();
			IDCardRecognizer recognizer = new IDCardRecognizer(applicationContext);
			recognizer.configure(activity.recognizeMode(),
					activity.getIntent().getIntExtra(EXTRA_RECOGNIZE_FLAG, 0),
					activity.getIntent().getBundleExtra(EXTRA_CARD_CONTENT));
			return recognizer;
		}

		@Override
		public Card onRecognize(BaseCardRecognizer recognizer, Rect guideFrameInPreview, Rect previewFrame,
				Bitmap bitmapFrame) {
			return recognizer.recognizeCard(bitmapFrame);
		}

		/** A card counts once the same reading came from two frames. */
		@Override
		public DoubleChecker initDoubleChecker() {
			return new DoubleChecker() {
				private final List<String> readings = new ArrayList<String>();

				@Override
				public boolean doubleCheck(Card card) {
					return checkForField(readings, card.getReading());
				}
			};
		}
	}
}
