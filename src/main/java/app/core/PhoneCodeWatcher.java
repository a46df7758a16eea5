/*
 * Enables the step-one submit button only while both the phone number field and the verification
 * code field are non-empty. One instance listens on both inner input views, so editing either
 * field checks both again.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;

final class PhoneCodeWatcher implements TextWatcher {

	private SecurityForgetLoginPwdActivity activity;

	PhoneCodeWatcher(SecurityForgetLoginPwdActivity activity) {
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
		if (activity.phoneNoEdit.getText().length() > 0
				&& activity.identifyCodeEdit.getText().length() > 0) {
			activity.phoneInfoSubmitBtn.setEnabled(true);
		} else {
			activity.phoneInfoSubmitBtn.setEnabled(false);
		}
	}

}
