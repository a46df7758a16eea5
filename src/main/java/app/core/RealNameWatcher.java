/*
 * Enables the real-name submit button only while both the name and ID number fields contain text.
 * One instance listens on both inner input views; the ID format is checked later, on click.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;

final class RealNameWatcher implements TextWatcher {

	private SecurityForgetLoginPwdActivity activity;

	RealNameWatcher(SecurityForgetLoginPwdActivity activity) {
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
		if (activity.realNameEdit.getText().length() > 0
				&& activity.idNoEdit.getText().length() > 0) {
			activity.realNameSubmitBtn.setEnabled(true);
		} else {
			activity.realNameSubmitBtn.setEnabled(false);
		}
	}

}
