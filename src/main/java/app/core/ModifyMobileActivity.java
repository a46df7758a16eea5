/*
 * Runs a four-step mobile-number change on one screen by toggling step views. Step 1 checks the
 * login password (request 106). Step 2 sends a code to the old phone (101) and verifies it
 * together with the real name and ID number (103). Step 3 sends a code to the new phone (104) and
 * submits it (105), and step 4 shows the result. Only successes of 106, 103 and 105 reveal the
 * next step, so the steps are passed in order. The watcher classes read the package-private fields
 * to toggle the buttons.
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

public class ModifyMobileActivity extends BaseActivity {

	private PasswordEditText passwordEdit;
	/**
	 * Package-private so MobilePasswordLengthWatcher can enable it.
	 */
	Button verifyPwdBtn;

	/**
	 * Step 2 fields, package-private for IdentityFormWatcher.
	 */
	ZlEditText oldPhoneNoEdit;
	private Button oldGetIdentifyCodeBtn;
	ZlEditText oldIdentifyCodeEdit;
	ZlEditText realNameEdit;
	ZlEditText idNoEdit;
	Button personInfoSubmitBtn;

	/**
	 * Step 3 fields, package-private for MobilePhoneCodeWatcher.
	 */
	ZlEditText phoneNoEdit;
	private Button getIdentifyCodeBtn;
	ZlEditText identifyCodeEdit;
	Button phoneInfoSubmitBtn;

	private View step4;
	private View step3;
	private View step2;
	private View step1;

	private ImageView resultImage;
	private TextView resultDescriptionText;
	private TextView resultDescriptionText1;
	private TextView resultText;

	private Button resultBtn;
	/**
	 * One timer field is shared by both send buttons; a send in step 3 replaces the reference left
	 * from step 2.
	 */
	private CaptchaCountdownTimer countdownTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_modify_mobile);
		setTitle("修改手机号码");

		step1 = findViewById(R.id.step1);
		step2 = findViewById(R.id.step2);
		step3 = findViewById(R.id.step3);
		step4 = findViewById(R.id.step4);

		// find step1 layouts
		passwordEdit = (PasswordEditText) findViewById(R.id.passwordEdit);
		verifyPwdBtn = (Button) findViewById(R.id.verifyPwdBtn);

		verifyPwdBtn.setEnabled(false); // 第一页 下一步
		verifyPwdBtn.setOnClickListener(this);

		// Enables verifyPwdBtn once the password reaches six characters.
		passwordEdit
				.addTextChangedListener(new MobilePasswordLengthWatcher(this));

		passwordEdit.setMaxLength(16);

		// find step2 layouts
		oldPhoneNoEdit = (ZlEditText) findViewById(R.id.oldPhoneNoEdit);
		oldGetIdentifyCodeBtn = (Button) findViewById(R.id.oldGetIdentifyCodeBtn);
		oldIdentifyCodeEdit = (ZlEditText) findViewById(R.id.oldIdentifyCodeEdit);
		realNameEdit = (ZlEditText) findViewById(R.id.realNameEdit);
		idNoEdit = (ZlEditText) findViewById(R.id.idNoEdit);
		personInfoSubmitBtn = (Button) findViewById(R.id.personInfoSubmitBtn);
		idNoEdit.setMaxLength(18); // 身份证最大18位

		oldGetIdentifyCodeBtn.setOnClickListener(this);
		personInfoSubmitBtn.setOnClickListener(this);

		// Stays disabled until IdentityFormWatcher sees all four fields filled.
		personInfoSubmitBtn.setEnabled(false);

		IdentityFormWatcher identityFormWatcher = new IdentityFormWatcher(this);

		realNameEdit.editText.addTextChangedListener(identityFormWatcher);
		idNoEdit.editText.addTextChangedListener(identityFormWatcher);
		oldPhoneNoEdit.editText.addTextChangedListener(identityFormWatcher);
		oldIdentifyCodeEdit.editText.addTextChangedListener(identityFormWatcher);

		// find step3 viewss
		phoneNoEdit = (ZlEditText) findViewById(R.id.phoneNoEdit);
		getIdentifyCodeBtn = (Button) findViewById(R.id.getIdentifyCodeBtn);
		identifyCodeEdit = (ZlEditText) findViewById(R.id.identifyCodeEdit);
		phoneInfoSubmitBtn = (Button) findViewById(R.id.phoneInfoSubmitBtn);

		// set phone no format
		phoneNoEdit.setFormatPattern(11, new int[] { 3, 4, 4 });

		getIdentifyCodeBtn.setOnClickListener(this);
		phoneInfoSubmitBtn.setOnClickListener(this);

		phoneInfoSubmitBtn.setEnabled(false);

		MobilePhoneCodeWatcher phoneCodeWatcher = new MobilePhoneCodeWatcher(
				this);
		phoneNoEdit.editText.addTextChangedListener(phoneCodeWatcher);
		identifyCodeEdit.editText.addTextChangedListener(phoneCodeWatcher);

		// find step4 views
		resultText = (TextView) findViewById(R.id.resultText);
		resultImage = (ImageView) findViewById(R.id.resultImage);
		resultDescriptionText = (TextView) findViewById(R.id.resultDescriptionText);
		resultBtn = (Button) findViewById(R.id.resultBtn);

		// set default result description
		resultDescriptionText1 = (TextView) findViewById(R.id.resultDescriptionText1);
		resultDescriptionText1.setText("修改成功");
		// set default result description
		resultText.setText("恭喜您修改手机号码成功!");
		resultBtn.setOnClickListener(this);

		// set default step
		step1.setVisibility(View.VISIBLE);
		// Only step 1 is visible at start.
		step2.setVisibility(View.GONE);
		step3.setVisibility(View.GONE);
		step4.setVisibility(View.GONE);

	}

	@Override
	public void onClickAntiFrequent(View v) {
		if (v == getIdentifyCodeBtn) {
			// check phone no
			String phoneNo = phoneNoEdit.getText();
			// The regex accepts exactly 11 digits starting with 1. "13812345678" passes, while
			// "1381234567" (10 digits), "23812345678" and null fail.
			if (phoneNo == null || !phoneNo.matches("1[0-9][0-9]{9}")) {
				String errorMessage = getString(R.string.verify_mobile_no_failed);
				if (errorMessage != null) {
					LinkedHashSetFactory.showToast(activity, errorMessage);
				}
				return;
			}
			super.showProgress("请稍等...");
			AppConfig.getInstance().executor
					.execute(new TaskRequest(104, false));
		} else if (v == phoneInfoSubmitBtn) {
			// check phone no
			String phoneNo = phoneNoEdit.getText();
			// Submitting repeats the same format check, independently of the send branch, then
			// rejects a number equal to the session's stored mobile.
			if (phoneNo == null || !phoneNo.matches("1[0-9][0-9]{9}")) {
				String errorMessage = getString(R.string.verify_mobile_no_failed);
				if (errorMessage != null) {
					LinkedHashSetFactory.showToast(activity, errorMessage);
				}
				return;
			}

			if (UserSession.getInstance().mobile.equals(phoneNoEdit.getText())) {
				LinkedHashSetFactory.showToast(activity, "新手机号和旧手机号不能相同");
				return;
			}
			super.showProgress("请稍等...");
			AppConfig.getInstance().executor
					.execute(new TaskRequest(105, false));
		} else if (v == personInfoSubmitBtn) {
			// Only the ID number is validated locally; the name and old code just need to be
			// non-empty, which the watcher already enforces.
			if (!CryptoUtil.isValidIdNumber(idNoEdit.getText())) {
				LinkedHashSetFactory.showToast(activity, "请填写正确的身份证号");
				return;
			}
			super.showProgress("请稍等...");
			AppConfig.getInstance().executor
					.execute(new TaskRequest(103, false));

		} else if (v == resultBtn) {
			finish();
		} else if (v == oldGetIdentifyCodeBtn) {

			// Request 101 passes only a scene code, not the contents of oldPhoneNoEdit.
			super.showProgress("请稍等...");
			AppConfig.getInstance().executor
					.execute(new TaskRequest(101, false));

		} else if (v == verifyPwdBtn) {

			// check password
			super.showProgress("请稍等...");
			// The password is not checked locally; request 106 sends it, and a success opens step
			// 2.
			AppConfig.getInstance().executor
					.execute(new TaskRequest(106, false));
		}
	}

	/**
	 * Created on the first successful send and then reused; each later send retargets it and
	 * registers it again.
	 */
	private SmsCodeReceiver smsReceiver;

	@Override
	public final String getPageName() {
		return "SecurityModifyMobileActivity";
	}

	/**
	 * Inputs are read from the fields when the request runs: 101 sends scene "105"; 103 sends the
	 * old code, ID number and name; 104 sends the new number with scene "105"; 105 sends the new
	 * number and code; 106 sends the password. Any other code, including 102, gets an empty map.
	 */
	@Override
	protected final HashMap<String, Object> requestData(int requestCode)
			throws Exception {

		if (requestCode == 101) {
			return BankCardApi.getSceneData("105");
		} else if (requestCode == 103) {
			return BankCardApi.verifyIdentityCode(oldIdentifyCodeEdit.getText(),
					idNoEdit.getText(), realNameEdit.getText());
		} else if (requestCode == 104) {
			return BankCardApi.sendSmsCode(phoneNoEdit.getText(), "105");
		} else if (requestCode == 105) {
			return BankCardApi.changeMobile(phoneNoEdit.getText(),
					identifyCodeEdit.getText());
		} else if (requestCode == 106) {
			return BankCardApi.resetLoginPassword(passwordEdit.getPassword());
		}
		return new HashMap<String, Object>();
	}

	/**
	 * A failed verification clears the code of the failing step (the old code for 103, the new
	 * code for 105). It resets the shared countdown by cancelling it, calling onFinish directly
	 * and dropping it. Failures of the send and password requests are left alone.
	 */
	@Override
	public final void onFailure(int requestCode, Object result) {
		if (103 == requestCode) {
			oldIdentifyCodeEdit.setText("");
			if (countdownTimer != null) {
				countdownTimer.cancel();
				countdownTimer.onFinish();
				countdownTimer = null;
			}

		} else if (105 == requestCode) {
			identifyCodeEdit.setText("");
			if (countdownTimer != null) {
				countdownTimer.cancel();
				countdownTimer.onFinish();
				countdownTimer = null;
			}

		}
	}

	/**
	 * Network errors get the same per-step reset as onFailure.
	 */
	@Override
	public final void onNetworkError(int requestCode) {
		if (103 == requestCode) {
			oldIdentifyCodeEdit.setText("");
			if (countdownTimer != null) {
				countdownTimer.cancel();
				countdownTimer.onFinish();
				countdownTimer = null;
			}
		} else if (105 == requestCode) {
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
			countdownTimer = new CaptchaCountdownTimer(oldGetIdentifyCodeBtn);
			countdownTimer.start();
			// The receiver is reused if it exists, but it is pointed at the old code field and
			// registered again on every successful send.
			if (smsReceiver == null) {
				smsReceiver = new SmsCodeReceiver();
			}
			// 短信验证码处理
			smsReceiver.targetEditText = new WeakReference<LargeHintDividerEditText>(
					oldIdentifyCodeEdit.editText);
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.provider.Telephony.SMS_RECEIVED");
			this.registerReceiver(smsReceiver, filter);
		} else if (requestCode == 103) {
			// Clears the verified old code and moves to step 3.
			oldIdentifyCodeEdit.setText("");
			step1.setVisibility(View.GONE);
			step2.setVisibility(View.GONE);
			step3.setVisibility(View.VISIBLE);
			step4.setVisibility(View.GONE);
		} else if (requestCode == 104) {

			// Same send handling as 101, except the timer drives the new-phone button and incoming
			// SMS fill the new code field.
			LinkedHashSetFactory.showResultToast(activity, 1, "发送成功");
			countdownTimer = new CaptchaCountdownTimer(getIdentifyCodeBtn);
			countdownTimer.start();
			if (smsReceiver == null) {
				smsReceiver = new SmsCodeReceiver();
			}

			// 短信验证码处理
			smsReceiver.targetEditText = new WeakReference<LargeHintDividerEditText>(
					identifyCodeEdit.editText);
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.provider.Telephony.SMS_RECEIVED");
			this.registerReceiver(smsReceiver, filter);
		} else if (requestCode == 105) {
			identifyCodeEdit.setText("");
			step1.setVisibility(View.GONE);
			step2.setVisibility(View.GONE);
			step3.setVisibility(View.GONE);
			step4.setVisibility(View.VISIBLE);
			// Shows the new number masked, then stores the unmasked number as the session user's
			// name.
			resultDescriptionText.setText("修改后的手机号码为："
					+ CryptoUtil.maskMiddle(phoneNoEdit.getText()));
			// 修改session
			LoginUserBean loginUser = UserSession.getInstance().loginUser;
			if (loginUser != null) {
				loginUser.setUserName(phoneNoEdit.getText());
			}
		} else if (requestCode == 106) {
			// Password accepted: shows step 2 and, if a user is logged in, fills the old-phone
			// field with the masked user name and locks it.
			step1.setVisibility(View.GONE);
			step2.setVisibility(View.VISIBLE);
			step3.setVisibility(View.GONE);
			step4.setVisibility(View.GONE);
			LoginUserBean loginUser = UserSession.getInstance().loginUser;
			if (loginUser != null) {
				oldPhoneNoEdit.setText(CryptoUtil
						.maskMiddle(loginUser.getUserName()));
				oldPhoneNoEdit.setEditable(false);
			}

		}
	}

	/**
	 * Unregisters the receiver and cancels any countdown, so neither outlives the activity.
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
