/*
 * Runs a three-step login-password change on one screen whose step views are swapped by
 * visibility: step 1 verifies an SMS code, step 2 takes the old and new passwords, and step 3
 * shows the result. Clicks queue numbered TaskRequests on the shared executor. requestData maps
 * each code to its API call, and onSuccess, onFailure and onNetworkError handle the outcome for
 * each code. Codes 101 (send code), 102 (verify code) and 103 (change password) run in that order,
 * because only a 102 success reveals the step holding the password button.
 */
package app.core;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverix.haoqidai.doman.LoginUserBean;
import com.obverix.common.widget.ZlEditText;
import com.obverix.common.widget.LargeHintDividerEditText;
import com.obverix.hqdapp.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ModifyLoginPwdActivity extends BaseActivity {

	/**
	 * Step 2 fields, package-private because LoginPasswordFormWatcher reads them to enable
	 * passwordSubmitBtn.
	 */
	PasswordEditText oldPasswordEdit;
	PasswordEditText newPasswordEdit;
	PasswordEditText newPasswordEditAgain;
	Button passwordSubmitBtn;
	private TextView modifyPasswordText;

	/**
	 * Step 1 fields, package-private because LoginPhoneCodeWatcher reads them.
	 */
	ZlEditText phoneNoEdit;
	private Button getIdentifyCodeBtn;
	ZlEditText identifyCodeEdit;
	Button phoneInfoSubmitBtn;

	/**
	 * Only one step container is visible at a time; onCreate and onSuccess always set all three
	 * together.
	 */
	private View step3;
	private View step2;
	private View step1;

	private ImageView resultImage;
	private TextView resultDescriptionText;
	private TextView resultDescriptionText1;
	private TextView resultText;

	private Button resultBtn;
	/**
	 * Created after each successful code send, and dropped after a failed verification or in
	 * onDestroy.
	 */
	private CaptchaCountdownTimer countdownTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_modify_login_pwd);
		setTitle("修改登录密码");

		step1 = findViewById(R.id.step1);
		step2 = findViewById(R.id.step2);
		step3 = findViewById(R.id.step3);

		// find step1 layouts
		phoneNoEdit = (ZlEditText) findViewById(R.id.phoneNoEdit);
		getIdentifyCodeBtn = (Button) findViewById(R.id.getIdentifyCodeBtn);
		identifyCodeEdit = (ZlEditText) findViewById(R.id.identifyCodeEdit);
		phoneInfoSubmitBtn = (Button) findViewById(R.id.phoneInfoSubmitBtn);

		// set phone no format
		phoneNoEdit.setFormatPattern(11, new int[] { 3, 4, 4 });

		getIdentifyCodeBtn.setOnClickListener(this);
		phoneInfoSubmitBtn.setOnClickListener(this);

		// Starts disabled; only LoginPhoneCodeWatcher enables it, once both fields hold text.
		phoneInfoSubmitBtn.setEnabled(false);

		LoginPhoneCodeWatcher phoneCodeWatcher = new LoginPhoneCodeWatcher(
				this);
		phoneNoEdit.editText.addTextChangedListener(phoneCodeWatcher);
		identifyCodeEdit.editText.addTextChangedListener(phoneCodeWatcher);

		// find step2 views
		modifyPasswordText = (TextView) findViewById(R.id.modifyPasswordText);

		oldPasswordEdit = (PasswordEditText) findViewById(R.id.oldPasswordEdit);
		newPasswordEdit = (PasswordEditText) findViewById(R.id.newPasswordEdit);
		newPasswordEditAgain = (PasswordEditText) findViewById(R.id.newPasswordEditAgain);
		passwordSubmitBtn = (Button) findViewById(R.id.passwordSubmitBtn);
		passwordSubmitBtn.setEnabled(false);
		LoginPasswordFormWatcher passwordFromWatcher = new LoginPasswordFormWatcher(
				this);
		oldPasswordEdit.addTextChangedListener(passwordFromWatcher);
		newPasswordEdit.addTextChangedListener(passwordFromWatcher);
		newPasswordEditAgain.addTextChangedListener(passwordFromWatcher);

		oldPasswordEdit.setMaxLength(16);
		newPasswordEdit.setMaxLength(16);
		newPasswordEditAgain.setMaxLength(16);

		passwordSubmitBtn.setOnClickListener(this);

		// find step3 views
		resultText = (TextView) findViewById(R.id.resultText);
		resultImage = (ImageView) findViewById(R.id.resultImage);
		resultDescriptionText = (TextView) findViewById(R.id.resultDescriptionText);
		resultBtn = (Button) findViewById(R.id.resultBtn);

		// set default result description
		resultDescriptionText1 = (TextView) findViewById(R.id.resultDescriptionText1);
		resultDescriptionText1.setText("修改成功");

		resultDescriptionText.setText("恭喜您修改登录密码成功，请妥善保管！");
		resultText.setText("恭喜您修改登录密码成功！");
		resultBtn.setOnClickListener(this);

		// set default step
		step1.setVisibility(View.VISIBLE);
		// Step 1 is shown first; steps 2 and 3 stay hidden until the matching requests succeed.
		step2.setVisibility(View.GONE);
		step3.setVisibility(View.GONE);

		// With a logged-in user, the phone field shows the masked user name and is locked. Request
		// 101 sends only its scene code and never this text.
		LoginUserBean loginUser = UserSession.getInstance().loginUser;
		if (loginUser != null) {
			phoneNoEdit.setText(CryptoUtil.maskMiddle(loginUser
					.getUserName()));
			phoneNoEdit.setEditable(false);
		}
	}

	@Override
	public void onClickAntiFrequent(View v) {
		// The password branch validates locally first: a weak new password or a mismatched repeat
		// returns with a toast, before any progress dialog or request.
		if (v == passwordSubmitBtn) {
			// check password
			if (!newPasswordEdit.isStrongPassword()) {
				String errorMessage = getString(R.string.register_check_password_char_failed);
				if (errorMessage != null) {
					LinkedHashSetFactory.showToast(activity, errorMessage);
				}
				return;
			}
			// The comparison is exact, so "abc12345" against "abc1234" stops here.
			if (!newPasswordEdit.getPassword().equals(
					newPasswordEditAgain.getPassword())) {
				LinkedHashSetFactory.showToast(activity, "两次密码不一致，请重新填写");
				return;
			}

			// Reached only when both checks pass; request 103 then sends the new and old
			// passwords.
			super.showProgress("请稍等...");
			AppConfig.getInstance().executor
					.execute(new TaskRequest(103, false));

		} else if (v == phoneInfoSubmitBtn) {

			super.showProgress("请稍等...");
			AppConfig.getInstance().executor
					.execute(new TaskRequest(102, false));

		} else if (v == resultBtn) {
			finish();

		} else if (v == getIdentifyCodeBtn) {

			super.showProgress("请稍等...");
			AppConfig.getInstance().executor
					.execute(new TaskRequest(101, false));
		}
	}

	/**
	 * Created and registered only while null in onSuccess, so it is registered at most once;
	 * onDestroy unregisters it.
	 */
	private SmsCodeReceiver smsReceiver;

	@Override
	public final String getPageName() {
		return "SecurityModifyLoginPwdActivity";
	}

	/**
	 * 101 asks for a code with scene "104", 102 verifies the typed code for type "updateLoginPwd",
	 * and 103 changes the password. Any other code yields an empty map.
	 */
	@Override
	protected final HashMap<String, Object> requestData(int requestCode)
			throws Exception {

		if (requestCode == 101) {
			return BankCardApi.getSceneData("104");
		} else if (requestCode == 102) {
			return BankCardApi.verifyCodeByType(identifyCodeEdit.getText(),
					"updateLoginPwd");
		} else if (requestCode == 103) {
			return BankCardApi.changeLoginPassword(
					newPasswordEdit.getPassword(), oldPasswordEdit.getPassword());
		}
		return new HashMap<String, Object>();
	}

	/**
	 * Only a failed code verification (102) is handled. The code field is cleared, and a running
	 * countdown is cancelled, has its onFinish run at once and is dropped, so the next send builds
	 * a fresh timer.
	 */
	@Override
	public final void onFailure(int requestCode, Object result) {

		if (102 == requestCode) {
			identifyCodeEdit.setText("");
			if (countdownTimer != null) {
				countdownTimer.cancel();
				countdownTimer.onFinish();
				countdownTimer = null;
			}

		}
	}

	/**
	 * A network error on request 102 gets the same recovery as onFailure.
	 */
	@Override
	public final void onNetworkError(int requestCode) {

		if (102 == requestCode) {
			identifyCodeEdit.setText("");
			if (countdownTimer != null) {
				countdownTimer.cancel();
				countdownTimer.onFinish();
				countdownTimer = null;
			}
		}
	}

	@Override
	public final void onSuccess(int requestCode, Object result) {
		if (requestCode == 101) {
			LinkedHashSetFactory.showResultToast(activity, 1, "发送成功");
			// Each successful send starts a new countdown on the send button and replaces the
			// field's reference.
			countdownTimer = new CaptchaCountdownTimer(getIdentifyCodeBtn);
			countdownTimer.start();
			// Incoming SMS are routed to the code field through a weak reference, so the receiver
			// does not keep the view alive.
			if (smsReceiver == null) {
				smsReceiver = new SmsCodeReceiver();
				// 短信验证码处理
				smsReceiver.targetEditText = new WeakReference<LargeHintDividerEditText>(
						identifyCodeEdit.editText);
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.provider.Telephony.SMS_RECEIVED");
				this.registerReceiver(smsReceiver, filter);
			}

		} else if (requestCode == 102) {
			// Clears the verified code before switching to step 2.
			identifyCodeEdit.setText("");
			step2.setVisibility(View.VISIBLE);
			step1.setVisibility(View.GONE);
			step3.setVisibility(View.GONE);
		} else if (requestCode == 103) {
			step3.setVisibility(View.VISIBLE);
			step1.setVisibility(View.GONE);
			step2.setVisibility(View.GONE);
		}
	}

	/**
	 * Unregisters the receiver if it was registered and cancels any countdown, so neither outlives
	 * the activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}

	}
}
