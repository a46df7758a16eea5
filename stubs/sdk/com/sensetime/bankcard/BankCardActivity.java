// Stand-in for the SenseTime bank-card scan screen (BankCardActivity): runs the CameraScanner with the bank-card recogniser.
package com.sensetime.bankcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.sensetime.card.Card;

import java.util.ArrayList;
import java.util.List;

import app.core.BaseCardRecognizer;
import app.core.CameraScanner;
import app.core.RecognizerException;
import app.core.ScanActivity;

public abstract class BankCardActivity extends ScanActivity {
	/** true: onCardDetected gets the card image (else null). */
	public static final String EXTRA_CARD_IMAGE = "com.sensetime.card.image";

	@Override
	protected CameraScanner createScanner() {
		return new BankCardScanner(this);
	}

	@Override
	public abstract void onCardDetected(Card card, Bitmap cardImage);

	@Override
	public void onCardDetected(Card card, Bitmap fullFrame, Bitmap face) {
		onCardDetected(card, fullFrame);
	}

	static final class BankCardScanner extends CameraScanner {
		BankCardScanner(BankCardActivity activity) {
			super(activity, 1);
		}

		@Override
		public BaseCardRecognizer initRecognizer(Context applicationContext) throws RecognizerException {
			BankCardActivity activity = (BankCardActivity) mScanActivityRef.get();
			BankCardRecognizer recognizer = new BankCardRecognizer(applicationContext);
			recognizer.configure(activity.getIntent().getBundleExtra(EXTRA_CARD_CONTENT),
					activity.getIntent().getBooleanExtra(EXTRA_CARD_IMAGE, false));
			return recognizer;
		}

		@Override
		public Card onRecognize(BaseCardRecognizer recognizer, Rect guideFrameInPreview, Rect previewFrame,
				Bitmap bitmapFrame) {
			return recognizer.recognizeCard(bitmapFrame);
		}

		/** A card counts once the same number came from two frames. */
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
