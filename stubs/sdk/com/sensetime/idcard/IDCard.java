// Stand-in for the SenseTime card-OCR SDK (IDCard): the fields read from one side of an ID card.
package com.sensetime.idcard;

import com.sensetime.card.Card;

public class IDCard extends Card {
	private static final long serialVersionUID = 1L;

	public enum Side {
		FRONT, BACK
	}

	private final Side side;
	String name;
	String sex;
	String nation;
	String year;
	String month;
	String day;
	String address;
	String id;
	String authority;
	String validity;

	IDCard(Side side) {
		this.side = side;
	}

	public Side getSide() {
		return side;
	}

	public String getStrName() {
		return name;
	}

	public String getStrSex() {
		return sex;
	}

	public String getStrNation() {
		return nation;
	}

	public String getStrYear() {
		return year;
	}

	public String getStrMonth() {
		return month;
	}

	public String getStrDay() {
		return day;
	}

	public String getStrAddress() {
		return address;
	}

	public String getStrID() {
		return id;
	}

	public String getStrAuthority() {
		return authority;
	}

	public String getStrValidity() {
		return validity;
	}

	/** The front side's fields on one line (fields not read are left out). */
	public String getFrontalInfo() {
		return join("name", name, "sex", sex, "nation", nation, "birth",
				year == null ? null : year + "-" + month + "-" + day, "address", address, "id", id);
	}

	/** The back side's fields on one line (fields not read are left out). */
	public String getBackSideInfo() {
		return join("authority", authority, "validity", validity);
	}

	@Override
	public String getReading() {
		return side + ";" + getFrontalInfo() + ";" + getBackSideInfo();
	}

	private static String join(String... keysAndValues) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			if (keysAndValues[i + 1] != null) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(keysAndValues[i]).append('=').append(keysAndValues[i + 1]);
			}
		}
		return sb.toString();
	}
}
