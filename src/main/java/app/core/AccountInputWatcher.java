/*
 * Keeps the login button enabled only while both the account field and the password field hold
 * text, checked again after every edit of the account field; PasswordInputWatcher applies the same
 * rule from the password side.
 */
package app.core;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * 账号输入监听器
 */
final class AccountInputWatcher implements TextWatcher {

	private LoginActivity activity;

	AccountInputWatcher(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// The password is read through TextUtils.isEmpty, so a null password text counts as empty
		// and disables the button.
		if (s.length() > 0 && !TextUtils.isEmpty(activity.passwordInput.getText())) {
			activity.loginButton.setEnabled(true);
		} else {
			activity.loginButton.setEnabled(false);
		}
	}
}
