// Stand-in for the SenseTime bank-card recogniser and its native engine: reads the card described by the scan screen's input from frames that show it.
package com.sensetime.bankcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.sensetime.card.Card;
import com.sensetime.card.CardEngine;

import app.core.BaseCardRecognizer;
import app.core.RecognizerException;

/**
 * The card in front of the camera is given by the run as a Bundle (ScanActivity.EXTRA_CARD_CONTENT)
 * with its "number". A frame shows a card when the area inside the guide frame has colour
 * (BaseCardRecognizer.checkColorInfo); a blank or grey frame reads nothing. The card image is
 * handed out only when the scan asked for one.
 */
public class BankCardRecognizer extends BaseCardRecognizer {
	private Bundle shown;
	private boolean wantImage;
	// no initialisers: createRecognizer and reset run in the super constructor
	private boolean created;
	private BankCard card;
	private Bitmap cardImage;

	public BankCardRecognizer(Context context) throws RecognizerException {
		super(context);
	}

	/** The card in front of the camera (may be null) and whether the card image is wanted. */
	public void configure(Bundle shown, boolean wantImage) {
		this.shown = shown;
		this.wantImage = wantImage;
	}

	@Override
	public boolean createRecognizer(String modelPath) {
		created = CardEngine.isLoaded("card") && CardEngine.isLoaded("st_bankcard");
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
		return CARD_TYPE_BANK;
	}

	@Override
	public String getModelName() {
		return "st_bankcard.model";
	}

	@Override
	public String getFaceMode() {
		return "";
	}

	@Override
	public void reset() {
		card = null;
		cardImage = null;
	}

	@Override
	public Card getCard() {
		return card;
	}

	@Override
	public Bitmap getImgCardDetected() {
		return wantImage ? cardImage : null;
	}

	@Override
	public Card recognizeCard(Bitmap frame) {
		if (!created || frame == null || shown == null || !checkColorInfo(frame)) {
			return null;
		}
		String number = shown.getString("number");
		if (number == null || number.trim().isEmpty()) {
			return null;
		}
		card = new BankCard(number.replace(" ", ""));
		cardImage = frame;
		return card;
	}
}
