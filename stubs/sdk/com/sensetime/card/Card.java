// Stand-in for the SenseTime card-OCR SDK (Card): base type of a recognised card.
package com.sensetime.card;

import java.io.Serializable;

public abstract class Card implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The text read from the card, one comparable string (the scanners confirm a card by reading it twice). */
	public abstract String getReading();
}
