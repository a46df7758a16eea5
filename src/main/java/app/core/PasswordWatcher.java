/*
 * Enables the reset-password submit button only while both the new and the confirm password fields
 * hold text. One instance listens on both fields, so an edit to either one checks the pair again.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;

final class PasswordWatcher implements TextWatcher {

	private SecurityForgetLoginPwdActivity activity;

	PasswordWatcher(SecurityForgetLoginPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {

	}

	@Override
	public final void afterTextChanged(Editable s) {
		if (activity.newPasswordEdit.getText().length() > 0
				&& activity.confirmPasswordEdit.getText().length() > 0) {
			activity.pwdSubmitBtn.setEnabled(true);
		} else {
			activity.pwdSubmitBtn.setEnabled(false);
		}
	}

}
