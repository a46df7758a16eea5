/*
 * Debounces company name edits into a delayed search message and keeps the next-step button state
 * current.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;

final class CompanyNameWatcher implements TextWatcher {
	CompanyNameWatcher(
			AccountUpgradeCompanyEmailValidationActivity activity) {
		this.activity = activity;
	}

	private AccountUpgradeCompanyEmailValidationActivity activity;

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {

	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public final void afterTextChanged(Editable editable) {
		AccountUpgradeCompanyEmailValidationActivity.updateNextButtonState(this.activity);
		// Cancelling the pending message first means only the last edit in a burst searches;
		// typing ab, then abc within a second, sends one search for abc.
		activity.handler.removeMessages(201);
		// Search for companies one second after the user stops typing
		if (editable.length() >= 2 && activity.popupHelper.shouldSearch) {
			activity.handler.sendEmptyMessageDelayed(
					201, 1000L);

		} else {
			// When shouldSearch is false, one edit is skipped without scheduling and the flag is
			// reset, so later edits search again.
			activity.popupHelper.shouldSearch = true;

		}
	}
}
