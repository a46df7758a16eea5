/*
 * Keeps ModifyLoginPwdActivity's phone-step submit button enabled only while both the phone number
 * and the verification code hold text. The activity attaches one shared instance to the inner edit
 * text of each field, so editing either one re-checks both.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;

final class LoginPhoneCodeWatcher implements TextWatcher {

	private ModifyLoginPwdActivity activity;

	LoginPhoneCodeWatcher(ModifyLoginPwdActivity activity) {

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
		if (activity.phoneNoEdit.getText().length() > 0
				&& activity.identifyCodeEdit.getText().length() > 0) {
			activity.phoneInfoSubmitBtn.setEnabled(true);
		} else {
			activity.phoneInfoSubmitBtn.setEnabled(false);
		}
	}

}
