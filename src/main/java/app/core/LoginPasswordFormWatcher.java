/*
 * Keeps ModifyLoginPwdActivity's password submit button enabled only while the old password, the
 * new password and the repeated new password are all non-empty. One instance is attached to all
 * three fields, so each edit re-evaluates the form.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;

final class LoginPasswordFormWatcher implements TextWatcher {

	private ModifyLoginPwdActivity activity;

	LoginPasswordFormWatcher(ModifyLoginPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {

	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public final void afterTextChanged(Editable s) {

		// Strength and matching of the new passwords are checked on click, not here.
		if (activity.oldPasswordEdit.getText().length() > 0
				&& activity.newPasswordEdit.getText().length() > 0
				&& activity.newPasswordEditAgain.getText().length() > 0) {
			activity.passwordSubmitBtn.setEnabled(true);
		} else {
			activity.passwordSubmitBtn.setEnabled(false);
		}

	}

}
