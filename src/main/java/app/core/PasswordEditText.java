/*
 * Password field that judges strength by length and by how many character classes appear.
 */
package app.core;

import android.content.Context;
import android.util.AttributeSet;

public class PasswordEditText extends PasswordEditText2 {

	public PasswordEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Strong means 6 to 16 characters with at least two of symbol, digit, lowercase and uppercase;
	 * for example "abc123" passes and "abcdefg" fails.
	 */
	public final boolean isStrongPassword() {
		String pwd = getPassword();
		if (pwd.length() < 6) {
			return false;
		}
		if (pwd.length() > 16) {
			return false;
		}

		int count = 0;

		// Anything outside ASCII letters and digits, including other scripts, counts as a symbol.
		String tmp = pwd.replaceAll("[0-9a-zA-Z]", "");
		if (tmp.length() > 0) {
			count++; // 包括灵异符号
		}

		for (int i = 0; i < pwd.length(); i++) {
			if (Character.isDigit(pwd.charAt(i))) {
				count++; // 包括数字
				break;
			}
		}
		for (int i = 0; i < pwd.length(); i++) {
			if (Character.isLowerCase(pwd.charAt(i))) {
				count++; // 包括小写字母
				break;
			}
		}
		for (int i = 0; i < pwd.length(); i++) {
			if (Character.isUpperCase(pwd.charAt(i))) {
				count++; // 包括大写字母
				break;
			}
		}
		return count >= 2;
	}

}
