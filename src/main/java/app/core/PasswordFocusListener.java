/*
 * Shows the password clear icon only while the password field has focus and holds text, and hides
 * it when focus leaves; PasswordInputWatcher updates the same icon on every edit.
 */
package app.core;

import android.text.TextUtils;
import android.view.View;

/**
 * 密码输入框焦点变化监听器
 */
final class PasswordFocusListener implements View.OnFocusChangeListener {

	private LoginActivity activity;

	PasswordFocusListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus && !TextUtils.isEmpty(activity.passwordInput.getText())) {
			activity.clearPasswordImage.setVisibility(View.VISIBLE);
		} else {
			activity.clearPasswordImage.setVisibility(View.GONE);
		}
	}
}
