package app.core;

import android.widget.ListPopupWindow;

import com.obverix.common.widget.ZlEditText;
import com.obverix.haoqidai.doman.CompanyBean;

/**
 * The suggestion lists of the company email screen: companies matching the typed name and email
 * addresses built from the chosen company's domains.
 */
public final class PopupHelper {

	public ListPopupWindow companyPopup;
	public ListPopupWindow emailPopup;
	public EmailSuffixAdapter emailAdapter;
	/** false while the name field is filled from the list, so that change starts no search. */
	public boolean shouldSearch = true;
	public PopupCallback callback;

	/**
	 * Puts the company picked from the list into the screen's name field; the field's tag keeps
	 * the company, whose email domains are then suggested.
	 */
	public static final class PopupCallback {
		private final AccountUpgradeCompanyEmailValidationActivity activity;

		public PopupCallback(AccountUpgradeCompanyEmailValidationActivity activity) {
			this.activity = activity;
		}

		final void onCompanySelected(CompanyBean company) {
			ZlEditText companyNameField = AccountUpgradeCompanyEmailValidationActivity.getCompanyNameField(activity);
			companyNameField.setText(company.getCompanyName());
			companyNameField.setTag(company);
		}
	}
}
