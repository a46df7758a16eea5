/*
 * Runs a screen where the user enters a company name, a company email and an emailed verification
 * code to confirm that email. onCreate wires three text watchers and a handler. CompanyNameWatcher
 * debounces the name into CompanySearchHandler, which issues request 107, and onSuccess shows the
 * matches in a ListPopupWindow. EmailSuggestWatcher offers domain suggestions from the chosen
 * company. requestData maps each request code (1 send code, 2 confirm, 3 fetch professional info,
 * 107 search) to a BankCardApi call, and onSuccess, onFailure and onNetworkError act on the same
 * codes.
 */
package app.core;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.obverix.haoqidai.doman.CompanyBean;
import com.obverix.haoqidai.doman.ProfessionalInfo;
import com.obverix.common.widget.ZlEditText;
import com.obverix.hqdapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountUpgradeCompanyEmailValidationActivity extends
		BaseActivity {

	ZlEditText companyNameField;
	ZlEditText emailField;
	ZlEditText verifyCodeField;
	private TextView sendCodeButton;
	Button nextStepButton;
	/**
	 * Created only when the send-code request succeeds, and cleared on destroy or on a failed
	 * confirm, so it may be null at any time.
	 */
	private CaptchaCountdownTimer countDownTimer;

	/**
	 * Shared with the watchers and the search handler; it holds the company and email popups, the
	 * email adapter and the shouldSearch flag.
	 */
	PopupHelper popupHelper;

	// The next step is only enabled once all three fields are filled in
	static void updateNextButtonState(
			AccountUpgradeCompanyEmailValidationActivity activity) {
		// Called from the watchers of all three fields, so the state is recomputed from every
		// field on each edit, not only from the one that changed.
		if (TextUtils.isEmpty(activity.verifyCodeField.getText())
				|| TextUtils.isEmpty(activity.emailField.getText())
				|| TextUtils.isEmpty(activity.companyNameField.getText())) {
			activity.nextStepButton.setEnabled(false);
		} else {
			activity.nextStepButton.setEnabled(true);
		}
	}

	/**
	 * Attached only to the verification code field; the other two fields call
	 * updateNextButtonState from their own watchers.
	 */
	private TextWatcher buttonStateWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			updateNextButtonState(AccountUpgradeCompanyEmailValidationActivity.this);

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	public static ZlEditText getCompanyNameField(
			AccountUpgradeCompanyEmailValidationActivity activity) {
		return activity.companyNameField;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_upgrade_company_email_validation);
		titleBar.setTitle("公司邮箱验证");
		companyNameField = (ZlEditText) findViewById(R.id.account_upgrade_company_email_validation_company_name_edit);
		emailField = (ZlEditText) findViewById(R.id.account_upgrade_company_email_validation_company_email_edit);
		verifyCodeField = (ZlEditText) findViewById(R.id.account_upgrade_company_email_validation_verifying_edit);
		sendCodeButton = (TextView) findViewById(R.id.account_upgrade_company_email_validation_verifying_button);
		nextStepButton = (Button) findViewById(R.id.account_upgrade_company_email_validation_next_step_button);
		popupHelper = new PopupHelper();
		popupHelper.callback = new PopupHelper.PopupCallback(this);
		// One filter array with maxLength 100 is shared by the company name and email fields,
		// while the code field gets its own array with 10.
		MaxLengthInputFilter inputFilter = new MaxLengthInputFilter();
		inputFilter.maxLength = 100;
		InputFilter[] filters = new InputFilter[1];
		filters[0] = inputFilter;
		companyNameField.setFilters(filters);
		emailField.setFilters(filters);

		inputFilter = new MaxLengthInputFilter();
		inputFilter.maxLength = 10;
		filters = new InputFilter[1];
		filters[0] = inputFilter;
		verifyCodeField.setFilters(filters);

		companyNameField.requestFocus();

		sendCodeButton.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);
		verifyCodeField.editText.addTextChangedListener(buttonStateWatcher);
		companyNameField.editText
				.addTextChangedListener(new CompanyNameWatcher(
						AccountUpgradeCompanyEmailValidationActivity.this));
		emailField.editText.addTextChangedListener(new EmailSuggestWatcher(
				this));
		// Extras prefill the name and email first; request 3 is queued afterwards, and when it
		// succeeds onSuccess overwrites both fields with the server's values.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String companyName = bundle.getString("CompanyName");
			String companyEmail = bundle.getString("CompanyEmail");
			companyNameField.setText(companyName);
			emailField.setText(companyEmail);
		}
		AppConfig.getInstance().executor.execute(new TaskRequest(3, false));
		StatTracker.trackEvent(this, "raiseLimite_email", "攒额度-进入邮箱");
	}

	@Override
	protected final HashMap<String, Object> requestData(int requestCode)
			throws Exception {
		// Codes 1 and 2 come from the two buttons, 3 from onCreate and 107 from
		// CompanySearchHandler; any other code yields null.
		if (1 == requestCode) {
			return BankCardApi.bindEmail(emailField.getText());
		} else if (2 == requestCode) {
			StatTracker.trackEvent(this, "raiseLimite_email_check",
					"攒额度-验证邮箱");
			return BankCardApi.confirmCompanyEmail(verifyCodeField.getText(),
					companyNameField.getText(), emailField.getText());
		} else if (3 == requestCode) {
			return BankCardApi.fetchProfessionalInfo();
		} else if (107 == requestCode) {
			// Uses getInputText, the same accessor the search handler checks for at least two
			// characters.
			return BankCardApi.searchCompany(companyNameField.getInputText());
		}

		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the countdown so it does not keep running on sendCodeButton after the screen is
		// gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	@Override
	public final void onSuccess(int requestCode, Object _result) {
		if (1 == requestCode) {
			// A new timer replaces any earlier reference, and the code field is cleared so an old
			// code is not submitted with the new one.
			countDownTimer = new CaptchaCountdownTimer(sendCodeButton);
			countDownTimer.start();
			LinkedHashSetFactory.showToast(activity,
					"邮箱验证码已经发送到您公司邮箱上，请在24小时之内输入");
			verifyCodeField.setText("");
		} else if (2 == requestCode) {
			verifyCodeField.setText("");
			finish();
		} else if (3 == requestCode) {
			// A wrong result type or a null info is caught and only logged, leaving the fields as
			// they were.
			ProfessionalInfo info = null;
			try {
				info = (ProfessionalInfo) _result;
				String companyName = info.getCompanyName();
				String companyEmail = info.getCompanyEmail();

				companyNameField.setText(companyName);
				emailField.setText(companyEmail);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (107 == requestCode) {
			ArrayList<CompanyBean> list = (ArrayList<CompanyBean>) _result;
			// Results that arrive after the screen is destroyed are dropped before any popup is
			// built.
			if (destroyed)
				return;
			if (list.size() > 0) {
				PopupHelper popupHelper = this.popupHelper;
				ZlEditText companyNameField = this.companyNameField;
				// A popup from an earlier search is closed before a new one is built, so only one
				// company list shows at a time.
				if (popupHelper.companyPopup != null
						&& popupHelper.companyPopup.isShowing()) {
					popupHelper.companyPopup.dismiss();
				}
				CompanyNameAdapter adapter = new CompanyNameAdapter(popupHelper,
						AccountUpgradeCompanyEmailValidationActivity.this, list);

				popupHelper.companyPopup = new ListPopupWindow(
						AccountUpgradeCompanyEmailValidationActivity.this);
				popupHelper.companyPopup.setAdapter(adapter);
				popupHelper.companyPopup.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.company_select_popup_bg));
				int screenWidth = this.getWindowManager().getDefaultDisplay()
						.getWidth();
				int margin = getResources().getDimensionPixelSize(
						R.dimen.content_margin);
				// The width leaves the content margin on both sides; for example, a 1080px screen
				// with a 30px margin gives 1020px.
				popupHelper.companyPopup.setWidth(screenWidth - 2 * margin);
				// Room for four rows plus the rounded corners
				int height = 4
						* getResources().getDimensionPixelSize(
								R.dimen.textview_min_height)
						+ 2
						* getResources().getDimensionPixelSize(
								R.dimen.corn_radius);
				// For example, 48px rows and an 8px corner radius give 4*48 + 2*8 = 208px.
				popupHelper.companyPopup.setHeight(height);
				popupHelper.companyPopup
						.setOnItemClickListener(new CompanyNameClickListener(
								popupHelper, list));

				popupHelper.companyPopup.setAnchorView(companyNameField);

				popupHelper.companyPopup.show();

			} else {

				// An empty result closes any open list instead of showing an empty popup.
				PopupHelper popupHelper = this.popupHelper;
				if (popupHelper.companyPopup != null
						&& popupHelper.companyPopup.isShowing()) {
					popupHelper.companyPopup.dismiss();
				}
			}
		}

	}

	@Override
	public final void onFailure(int requestCode, Object _result) {
		// Only a failed confirm is handled: the code is cleared and the countdown is ended early,
		// with onFinish invoked directly after cancel so its finishing work runs now. Failures of
		// other codes change nothing here.
		if (2 == requestCode) {
			verifyCodeField.setText("");
			if (countDownTimer != null) {
				countDownTimer.cancel();
				countDownTimer.onFinish();
				countDownTimer = null;
			}
		}
	}

	@Override
	public final void onNetworkError(int requestCode) {
		// Same handling as onFailure, for a confirm that hit a network error.
		if (2 == requestCode) {
			verifyCodeField.setText("");
			if (countDownTimer != null) {
				countDownTimer.cancel();
				countDownTimer.onFinish();
				countDownTimer = null;
			}
		}
	}

	@Override
	public void onClickAntiFrequent(View view) {
		if (view == sendCodeButton) {
			// Both buttons show the same progress message before their request is queued.
			super.showProgress("请稍等...");
			AppConfig.getInstance().executor.execute(new TaskRequest(1,
					false));
		} else if (view == nextStepButton) {
			super.showProgress("请稍等...");
			AppConfig.getInstance().executor.execute(new TaskRequest(2,
					false));
		}
	}

	/**
	 * Receives message 201 posted by CompanyNameWatcher and runs the company search.
	 */
	CompanySearchHandler handler = new CompanySearchHandler(this);

	@Override
	public final String getPageName() {
		return "AccountUpgradeCompanyEmailValidationActivity";
	}

}
