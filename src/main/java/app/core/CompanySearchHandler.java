package app.core;

import android.os.Handler;
import android.os.Message;

final class CompanySearchHandler extends Handler {

    private AccountUpgradeCompanyEmailValidationActivity activity;

    CompanySearchHandler(AccountUpgradeCompanyEmailValidationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {

		if (msg.what == 201) {
			FormEditText companyNameField = AccountUpgradeCompanyEmailValidationActivity
					.getCompanyNameField(activity);
			// Rechecked when the delayed message fires; under two characters no search runs and
			// any open company list is closed.
			if (companyNameField.getInputText().length() >= 2) {
				HqdApplication.getInstance().executor.execute(activity.new RequestThread(107,
								true));
			} else {
				PopupHelper pph = activity.popupHelper;
				if (pph.companyPopup != null
						&& pph.companyPopup.isShowing()) {
					pph.companyPopup.dismiss();
				}
			}

		}
	}

}
