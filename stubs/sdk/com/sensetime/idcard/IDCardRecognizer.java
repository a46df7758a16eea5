// Stand-in for the SenseTime ID-card recogniser (IDCardRecognizer and its native engine): reads the card described by the scan screen's input from frames that show it.
package com.sensetime.idcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.sensetime.card.Card;
import com.sensetime.card.CardEngine;

import app.core.BaseCardRecognizer;
import app.core.RecognizerException;

/**
 * The card in front of the camera is given by the run as a Bundle (ScanActivity.EXTRA_CARD_CONTENT):
 * "side" FRONT or BACK, and the printed fields "name", "sex", "nation", "year", "month", "day",
 * "address", "id" (front), "authority", "validity" (back). A frame shows a card when the area
 * inside the guide frame has colour (BaseCardRecognizer.checkColorInfo); a blank or grey frame
 * reads nothing. Only the side the recogniser was set to is read, and of it only the fields named
 * by the recognise flag: bit 0 name, 1 sex, 2 nation, 3 birth date, 4 address, 5 ID number,
 * 6 issuing authority, 7 validity (0 reads every field).
 */
public class IDCardRecognizer extends BaseCardRecognizer {

	public enum Mode {
		FRONT, BACK
	}

	private Mode mode;
	private int flag;
	private Bundle shown;
	// no initialisers: createRecognizer and reset run in the super constructor
	private boolean created;
	private IDCard card;
	private Bitmap cardImage;
	private Bitmap faceImage;

	public IDCardRecognizer(Context context) throws RecognizerException {
		super(context);
	}

	/** The side to read, the recognise flag and the card in front of the camera (may be null). */
	public void configure(Mode mode, int flag, Bundle shown) {
		this.mode = mode != null ? mode : Mode.FRONT;
		this.flag = flag;
		this.shown = shown;
	}

	@Override
	public boolean createRecognizer(String modelPath) {
		created = CardEngine.isLoaded("card") && CardEngine.isLoaded("st_idcard");
		return created;
	}

	@Override
	public void destroyRecognizer() {
		created = false;
	}

	@Override
	public boolean isValid() {
		return created;
	}

	@Override
	public int getCardType() {
		return CARD_TYPE_ID;
	}

	@Override
	public String getModelName() {
		return "st_idcard.model";
	}

	@Override
	public String getFaceMode() {
		return "";
	}

	@Override
	public void reset() {
		card = null;
		cardImage = null;
		faceImage = null;
	}

	@Override
	public Card getCard() {
		return card;
	}

	@Override
	public Bitmap getImgCardDetected() {
		return cardImage;
	}

	/** The portrait cut from the front side; null for the back. */
	public Bitmap getImgCardFace() {
		return faceImage;
	}

	@Override
	public Card recognizeCard(Bitmap frame) {
		if (!created || frame == null || shown == null || !checkColorInfo(frame)) {
			return null;
		}
		IDCard.Side side = "BACK".equalsIgnoreCase(shown.getString("side")) ? IDCard.Side.BACK : IDCard.Side.FRONT;
		if (side.ordinal() != (mode != null ? mode : Mode.FRONT).ordinal()) {
			// the other side is in front of the camera: nothing to read for this mode
			return null;
		}
		IDCard read = new IDCard(side);
		if (side == IDCard.Side.FRONT) {
			read.name = field(0, "name");
			read.sex = field(1, "sex");
			read.nation = field(2, "nation");
			read.year = field(3, "year");
			read.month = field(3, "month");
			read.day = field(3, "day");
			read.address = field(4, "address");
			read.id = field(5, "id");
		} else {
			read.authority = field(6, "authority");
			read.validity = field(7, "validity");
		}
		card = read;
		cardImage = frame;
		faceImage = side == IDCard.Side.FRONT ? portrait(frame) : null;
		return read;
	}

	private String field(int bit, String key) {
		if (flag != 0 && (flag & (1 << bit)) == 0) {
			return null;
		}
		return shown.getString(key);
	}

	/** The photo area of an ID card front: the right third, from the top tenth to three quarters down. */
	private static Bitmap portrait(Bitmap card) {
		int x = card.getWidth() * 6 / 10;
		int y = card.getHeight() / 10;
		int w = card.getWidth() * 9 / 10 - x;
		int h = card.getHeight() * 3 / 4 - y;
		if (w <= 0 || h <= 0) {
			return null;
		}
		return Bitmap.createBitmap(card, x, y, w, h);
	}
}
