/*
 * Enables ModifyMobileActivity's password-verify button once the watched password field holds at
 * least six characters.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;

final class MobilePasswordLengthWatcher implements TextWatcher {

	private ModifyMobileActivity activity;

	MobilePasswordLengthWatcher(ModifyMobileActivity activity) {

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

		// Only the edited text is measured: 5 characters keep the button disabled, 6 enable it,
		// and deleting back to 5 disables it again.
		if (s.length() >= 6) {
			activity.verifyPwdBtn.setEnabled(true);
		} else {
			activity.verifyPwdBtn.setEnabled(false);
		}
	}

}
