// Stand-in for the SenseTime card-OCR SDK (BankCard): the number read from a bank card.
package com.sensetime.bankcard;

import com.sensetime.card.Card;

public class BankCard extends Card {
	private static final long serialVersionUID = 1L;

	private final String number;

	BankCard(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}

	@Override
	public String getReading() {
		return number;
	}
}
