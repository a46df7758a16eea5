/*
 * After each password edit, shows the clear icon whenever the field holds text, and enables the
 * login button only when the account field also has input. AccountInputWatcher keeps the same
 * button rule from the account side.
 */
package app.core;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * 密码输入回调
 */
final class PasswordInputWatcher implements TextWatcher {

	private LoginActivity activity;

	PasswordInputWatcher(LoginActivity activity) {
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
		if (s.length() > 0) {
			activity.clearPasswordImage.setVisibility(View.VISIBLE);
		} else {
			activity.clearPasswordImage.setVisibility(View.GONE);
		}
		// The account is read through getInputText here, while the login check reads getAccount.
		if (s.length() > 0 && !TextUtils.isEmpty(activity.accountInput.getInputText())) {
			activity.loginButton.setEnabled(true);
		} else {
			activity.loginButton.setEnabled(false);
		}
	}
}
