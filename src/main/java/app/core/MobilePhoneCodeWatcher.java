/*
 * Keeps ModifyMobileActivity's new-phone submit button enabled only while the new phone number and
 * its verification code both hold text. One instance watches the inner edit texts of both fields,
 * so editing either one re-checks the pair.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;

final class MobilePhoneCodeWatcher implements TextWatcher {

	private ModifyMobileActivity activity;

	MobilePhoneCodeWatcher(ModifyMobileActivity activity) {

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
