/*
 * Keeps ModifyMobileActivity's identity submit button enabled only while the real-name, ID-number,
 * old-phone and old-code fields all hold text. One instance watches all four fields, so any edit
 * re-checks the whole form.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;

final class IdentityFormWatcher implements TextWatcher {

	private ModifyMobileActivity activity;

	IdentityFormWatcher(ModifyMobileActivity activity) {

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
		// Only emptiness is checked here; the ID format is checked when the button is clicked.
		if (activity.realNameEdit.getText().length() > 0
				&& activity.idNoEdit.getText().length() > 0
				&& activity.oldPhoneNoEdit.getText().length() > 0
				&& activity.oldIdentifyCodeEdit.getText().length() > 0) {

			activity.personInfoSubmitBtn.setEnabled(true);
		} else {

			activity.personInfoSubmitBtn.setEnabled(false);
		}
	}

}
