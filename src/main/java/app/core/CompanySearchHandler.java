/*
 * Turns the delayed message 201 into company search request 107, or closes the company list when
 * the name is too short.
 */
package app.core;

import com.obverix.common.widget.ZlEditText;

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
			ZlEditText companyNameField = AccountUpgradeCompanyEmailValidationActivity
					.getCompanyNameField(activity);
			// The length is checked again when the message fires; under two characters no request
			// is sent and any open company popup is dismissed.
			if (companyNameField.getInputText().length() >= 2) {
				AppConfig.getInstance().executor.execute(activity.new TaskRequest(107,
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
