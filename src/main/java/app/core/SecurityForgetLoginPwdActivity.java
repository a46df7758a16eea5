/*
 * Resets the login password in four steps: phone number with SMS code, then an optional real name
 * and ID number, then a new password typed twice, then a result page. Each step is a layout that
 * is shown while the other three are GONE. The watcher classes enable a step's submit button once
 * its fields are non-empty, and each click checks the input locally before queuing a TaskRequest
 * on the shared executor. requestData maps each request code to a BankCardApi call that uses the
 * current field values, and the success, failure and network-error callbacks get the same code
 * back to choose the next step. The SMS receiver and the countdown timer are created after a code
 * is sent and released in onDestroy.
 */
package app.core;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverix.common.widget.ZlEditText;
import com.obverix.common.widget.LargeHintDividerEditText;
import com.obverix.hqdapp.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 忘记登录密码流程
 */
public class SecurityForgetLoginPwdActivity extends BaseActivity {

	/**
	 * Fields without private are read or toggled directly by PhoneCodeWatcher, RealNameWatcher and
	 * PasswordWatcher in this package.
	 */
	private View step1Layout;
	ZlEditText phoneNoEdit;
	private Button getIdentifyCodeBtn;
	ZlEditText identifyCodeEdit;
	Button phoneInfoSubmitBtn;

	private View step2Layout;
	ZlEditText realNameEdit;
	ZlEditText idNoEdit;
	Button realNameSubmitBtn;

	private View step3Layout;
	private TextView resetPasswordText;
	PasswordEditText newPasswordEdit;
	PasswordEditText confirmPasswordEdit;
	Button pwdSubmitBtn;

	private View step4Layout;
	private TextView resultText;
	private ImageView resultImage;
	private TextView resultDescriptionText;
	private Button resultBtn;

	/**
	 * Null until the first successful code send, and set back to null once it is unregistered in
	 * onDestroy.
	 */
	private SmsCodeReceiver smsReceiver;

	/**
	 * A new timer is created on each successful send; it is cancelled and cleared on destroy or
	 * when mobile verification fails.
	 */
	private CaptchaCountdownTimer countdownTimer;

	/**
	 * Reached after ID validation succeeds, or when the mobile check returns a type other than 1.
	 */
	private void showStep3() {
		step3Layout.setVisibility(View.VISIBLE);
		step1Layout.setVisibility(View.GONE);
		step2Layout.setVisibility(View.GONE);
		step4Layout.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_security_forget_login_pwd);
		super.setTitle("重置登录密码");

		step1Layout = findViewById(R.id.step1);
		step2Layout = findViewById(R.id.step2);
		step3Layout = findViewById(R.id.step3);
		step4Layout = findViewById(R.id.step4);

		// 第1步
		phoneNoEdit = (ZlEditText) findViewById(R.id.phoneNoEdit);
		getIdentifyCodeBtn = (Button) findViewById(R.id.getIdentifyCodeBtn);
		identifyCodeEdit = (ZlEditText) findViewById(R.id.identifyCodeEdit);
		phoneInfoSubmitBtn = (Button) findViewById(R.id.phoneInfoSubmitBtn);
		phoneNoEdit.setFormatPattern(11, new int[] { 3, 4, 4 });
		getIdentifyCodeBtn.setOnClickListener(this);
		phoneInfoSubmitBtn.setOnClickListener(this);
		// Starts disabled; the watcher enables it once both fields have text. Steps two and three
		// follow the same pattern.
		phoneInfoSubmitBtn.setEnabled(false);
		PhoneCodeWatcher phoneWatcher = new PhoneCodeWatcher(this);
		// ZlEditText fields take the watcher on their inner inputView, whereas the
		// PasswordEditText fields take it directly.
		phoneNoEdit.inputView.addTextChangedListener(phoneWatcher);
		identifyCodeEdit.inputView.addTextChangedListener(phoneWatcher);

		// 第2步
		realNameEdit = (ZlEditText) findViewById(R.id.realNameEdit);
		idNoEdit = (ZlEditText) this.findViewById(R.id.idNoEdit);
		realNameSubmitBtn = (Button) this.findViewById(R.id.realNameSubmitBtn);
		idNoEdit.setMaxLength(18);
		realNameSubmitBtn.setOnClickListener(this);
		realNameSubmitBtn.setEnabled(false);
		RealNameWatcher realNameWatcher = new RealNameWatcher(this);
		realNameEdit.inputView.addTextChangedListener(realNameWatcher);
		idNoEdit.inputView.addTextChangedListener(realNameWatcher);

		// 第3步
		resetPasswordText = (TextView) findViewById(R.id.resetPasswordText);
		newPasswordEdit = (PasswordEditText) findViewById(R.id.newPasswordEdit);
		confirmPasswordEdit = (PasswordEditText) findViewById(R.id.newPasswordEditAgain);
		pwdSubmitBtn = (Button) this.findViewById(R.id.pwdSubmitBtn);
		pwdSubmitBtn.setOnClickListener(this);
		pwdSubmitBtn.setEnabled(false);
		PasswordWatcher pwdWatcher = new PasswordWatcher(this);
		newPasswordEdit.addTextChangedListener(pwdWatcher);
		confirmPasswordEdit.addTextChangedListener(pwdWatcher);
		newPasswordEdit.setMaxLength(16);
		confirmPasswordEdit.setMaxLength(16);

		// 第4步
		resultText = (TextView) this.findViewById(R.id.resultText);
		resultImage = (ImageView) this.findViewById(R.id.resultImage);
		resultDescriptionText = (TextView) this
				.findViewById(R.id.resultDescriptionText);
		resultBtn = (Button) this.findViewById(R.id.resultBtn);
		resultBtn.setOnClickListener(this);

		// Only step one is visible at start.
		step1Layout.setVisibility(View.VISIBLE);
		step2Layout.setVisibility(View.GONE);
		step3Layout.setVisibility(View.GONE);
		step4Layout.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A receiver must be unregistered before its activity is destroyed, or Android reports it
		// as leaked; it exists only if a code was sent.
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	/**
	 * These codes link each click to its requestData branch and to the branch in the result
	 * callbacks.
	 */
	private static final int REQUEST_SENDSMS = 101;
	private static final int REQUEST_VERIFYMOBILE = 102;
	private static final int REQUEST_VALIDATEID = 103;
	private static final int REQUEST_RESETPWD = 104;

	@Override
	public final String getPageName() {
		return "SecurityForgetLoginPwdActivity";
	}

	@Override
	protected final HashMap<String, Object> requestData(int requestCode)
			throws Exception {
		// Each branch reads the fields when the request runs, so it sends whatever is in them at
		// that moment.
		if (requestCode == REQUEST_SENDSMS) {
			return BankCardApi.sendSmsCode(phoneNoEdit.getText(), "101");
		} else if (requestCode == REQUEST_VERIFYMOBILE) {
			return BankCardApi.verifyMobile(phoneNoEdit.getText(),
					identifyCodeEdit.getText());
		} else if (requestCode == REQUEST_VALIDATEID) {
			return BankCardApi.queryRealName(realNameEdit.getText(),
					idNoEdit.getText());
		} else if (requestCode == REQUEST_RESETPWD) {
			return BankCardApi.resetPassword(newPasswordEdit.getPassword());
		} else {
			// An unknown code yields an empty map rather than null.
			return new HashMap<String, Object>();
		}
	}

	@Override
	public void onClickAntiFrequent(View view) {
		if (view == getIdentifyCodeBtn) {
			String mobile = phoneNoEdit.getText();
			// The whole string must be 11 digits starting with 1: "13812345678" passes, while
			// "1381234567" (10 digits) or "23812345678" fails.
			if (mobile == null
					|| !mobile.matches("1[0-9][0-9]{9}")) {
				String msg = getString(R.string.verify_mobile_no_failed);
				if (msg != null) {
					LinkedHashSetFactory.showToast(activity, msg);
				}
				return;
			}
			// The progress dialog is shown before the request is queued on the shared executor.
			super.showProgress("请稍等...");
			AppConfig.getInstance().executor.execute(new TaskRequest(
					REQUEST_SENDSMS, false));
		} else if (view == phoneInfoSubmitBtn) {
			String mobile = phoneNoEdit.getText();
			// The check runs again because the number can still be edited after the code was sent.
			if (mobile == null
					|| !mobile.matches("1[0-9][0-9]{9}")) {
				String msg = getString(R.string.verify_mobile_no_failed);
				if (msg != null) {
					LinkedHashSetFactory.showToast(activity, msg);
				}
				return;
			}
			super.showProgress("请稍等...");
			AppConfig.getInstance().executor.execute(new TaskRequest(
					REQUEST_VERIFYMOBILE, false));
		} else if (view == realNameSubmitBtn) {
			String errorMessage;
			// Only the ID number's format is checked here; the name just has to be non-empty,
			// which the watcher already ensures.
			if (!CryptoUtil.isValidIdNumber(idNoEdit.getText())) {
				errorMessage = "请填写正确的身份证号";
				LinkedHashSetFactory.showToast(activity, errorMessage);
				return;
			}
			super.showProgress("请稍等...");
			AppConfig.getInstance().executor.execute(new TaskRequest(
					REQUEST_VALIDATEID, false));
		} else if (view == pwdSubmitBtn) {
			// The new password must first pass the strength check and then equal the confirmation;
			// only then is the reset sent.
			if (!newPasswordEdit.isStrongPassword()) {
				String msg = getString(R.string.register_check_password_char_failed);
				if (msg != null) {
					LinkedHashSetFactory.showToast(activity, msg);
				}
				return;
			}
			if (!newPasswordEdit.getPassword().equals(
					confirmPasswordEdit.getPassword())) {
				LinkedHashSetFactory.showToast(activity, "两次密码不一致，请重新填写");
				return;
			}
			super.showProgress("请稍等...");
			AppConfig.getInstance().executor.execute(new TaskRequest(
					REQUEST_RESETPWD, false));
		} else if (view == resultBtn) {
			this.finish();
		}
	}

	@Override
	public final void onSuccess(int requestCode, Object resposne) {
		if (requestCode == REQUEST_SENDSMS) {
			LinkedHashSetFactory.showResultToast(activity, 1, "发送成功");
			// 倒数
			countdownTimer = new CaptchaCountdownTimer(getIdentifyCodeBtn);
			countdownTimer.start();

			// The receiver is registered once and kept for later sends. It holds the code field
			// through a WeakReference, so it does not keep that view reachable.
			if (smsReceiver == null) {
				smsReceiver = new SmsCodeReceiver();
				// 监听短信
				smsReceiver.targetEditText = new WeakReference<LargeHintDividerEditText>(
						identifyCodeEdit.inputView);
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.provider.Telephony.SMS_RECEIVED");
				registerReceiver(smsReceiver, filter);
			}
		} else if (requestCode == REQUEST_VERIFYMOBILE) {
			// The code is cleared after every successful verification, whatever step comes next.
			identifyCodeEdit.setText("");
			int type = ((Integer) resposne).intValue();
			// A response of 1 leads to the real-name step; any other value, such as 2, skips
			// straight to the password step.
			if (type == 1) {
				// 跳转到下一步
				step2Layout.setVisibility(View.VISIBLE);
				step1Layout.setVisibility(View.GONE);
				step3Layout.setVisibility(View.GONE);
				step4Layout.setVisibility(View.GONE);
			} else {
				showStep3();
			}
		} else if (requestCode == REQUEST_VALIDATEID) {
			showStep3();
		} else if (requestCode == REQUEST_RESETPWD) {
			step4Layout.setVisibility(View.VISIBLE);
			step1Layout.setVisibility(View.GONE);
			step2Layout.setVisibility(View.GONE);
			step3Layout.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onFailure(int requestCode, Object resposne) {
		// Only a failed mobile verification changes anything here. The code field is cleared, and
		// onFinish is called right after cancel so the timer's finish handling runs now instead of
		// when the countdown ends.
		if (REQUEST_VERIFYMOBILE == requestCode) {
			identifyCodeEdit.setText("");
			if (countdownTimer != null) {
				countdownTimer.cancel();
				countdownTimer.onFinish();
				countdownTimer = null;
			}
		}
	}

	@Override
	public final void onNetworkError(int requestCode) {
		// Handles network errors the same way as onFailure, and likewise only for the mobile
		// verification request.
		if (REQUEST_VERIFYMOBILE == requestCode) {
			identifyCodeEdit.setText("");
			if (countdownTimer != null) {
				countdownTimer.cancel();
				countdownTimer.onFinish();
				countdownTimer = null;
			}
		}
	}

}
